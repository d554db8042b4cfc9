/*
 * Asks the user to confirm leaving the activity. Confirming destroys the TaskQue obtained for that
 * activity and then calls finish(); cancelling only dismisses the dialog. The Builder theme
 * depends on the API level, and the shown dialog is returned to the caller.
 */
package cn.kd.dota.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import cn.kd.dota.download.TaskQue;

@SuppressLint("NewApi")
public class ExitDialog {
    public static final String TAG = ExitDialog.class.getSimpleName();

    private static String EXIT = "退出";
    private static String CANCEL = "取消";
    private static String MESSAGE = "确定退出吗？";

    public static AlertDialog show(final Activity context) {
        android.app.AlertDialog.Builder builder;

        // On API 15 and above the Holo Light themed constructor is used; below that the
        // single-argument form is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, android.app.AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle(MESSAGE);
        builder.setPositiveButton(EXIT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs before finish(), so the queue is destroyed while the activity passed to
                // getQue is still running.
                TaskQue.getQue(context).destroy();
                context.finish();
            }

        });
        builder.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
