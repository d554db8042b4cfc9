/*
 * Shows a modal alert with a fixed title, the given message and one confirm button, and returns
 * the dialog after it is already on screen.
 */
package cn.kd.dota.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

@SuppressLint("NewApi")
public class CommonDialog {
    public static final String TAG = CommonDialog.class.getSimpleName();

    public static AlertDialog show(Activity context, String message) {
        AlertDialog.Builder builder;
        // The themed two-argument Builder is used only on API 15 and above; older devices get the
        // default theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        // Empty handler: clicking an AlertDialog button already dismisses the dialog, so nothing
        // more is needed.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
