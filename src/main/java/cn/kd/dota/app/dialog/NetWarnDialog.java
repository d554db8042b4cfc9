/*
 * Shows a warning whose title is the given message, with continue and cancel buttons routed to an
 * optional NetState.INetCallBack. Choosing continue sets the global UserInfo.ALLOW_2GOR3G flag and
 * then calls onConfirm. Choosing cancel calls onCancel and dismisses the dialog. The dialog cannot
 * be cancelled, so one of the buttons must be pressed. The three shorter overloads all forward to
 * the four-argument show with the launcher icon.
 */
package cn.kd.dota.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import cn.kd.dota.R;
import cn.kd.dota.util.NetState;
import cn.dratalin.UserInfo;

@SuppressLint("NewApi")
public class NetWarnDialog {
    public static final String TAG = NetWarnDialog.class.getSimpleName();

    private static String CONFIRM = "继续";
    private static String CANCEL = "取消";

    public static AlertDialog show(int iconResId, Context context, String message, final NetState.INetCallBack iNetCallBack) {
        android.app.AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, android.app.AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle(message);
        builder.setPositiveButton(CONFIRM, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag changes only when a callback exists; with a null callback, continue
                // simply closes the dialog.
                if (iNetCallBack != null) {
                    // Set before onConfirm so the callback already sees the updated flag.
                    UserInfo.ALLOW_2GOR3G = true;
                    iNetCallBack.onConfirm();
                }
            }

        });
        builder.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (iNetCallBack != null) {
                    iNetCallBack.onCancel();
                }
                dialog.dismiss();
            }
        });

        android.app.AlertDialog dialog = builder.create();
        // The back key and touches outside cannot close the dialog, which guarantees a button
        // press and therefore one callback when a callback is present.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }


    public static AlertDialog show(Context context, String message) {

        // A null callback means both buttons only close the dialog and the global flag stays
        // unchanged.
        return show(R.drawable.ic_launcher, context, message, null);
    }

    public static AlertDialog show(int iconResId, Activity context, String message) {
        return show(R.drawable.ic_launcher, context, message, null);
    }

    public static AlertDialog show(Context context, String message, NetState.INetCallBack netCallBack) {
        return show(R.drawable.ic_launcher, context, message, netCallBack);
    }
}
