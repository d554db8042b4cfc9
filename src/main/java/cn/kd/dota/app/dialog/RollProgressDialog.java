/*
 * Shows a centered loading dialog built from box_dialog_loading and records it both as the latest
 * dialog and under the Context that opened it. Every show first calls dismissNetDialog for the
 * same context, so each context holds at most one map entry. dismissNetDialog closes the latest
 * dialog as well as that context's entry. A main-looper Handler, created once, dismisses a Dialog
 * delivered in a DISMISS message.
 */
package cn.kd.dota.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.kd.dota.R;

import java.util.HashMap;
import java.util.Map;

public class RollProgressDialog {
    public static final String TAG = RollProgressDialog.class.getSimpleName();
    /**
     * The last dialog shown from any context; dismissNetDialog closes it whatever context it is
     * given.
     */
    static AlertDialog mDialog = null;
    static Handler handler;

    private final static int DISMISS = -1;
    private final static int SHOW = 0;
    /**
     * Each key stays referenced until dismissNetDialog removes it for that context.
     */
    static Map<Context, AlertDialog> mDialogMap = new HashMap<Context, AlertDialog>();

    public static AlertDialog showNetDialog(Context context, boolean cancelable) {
        return showNetDialog(context, cancelable, "正在努力工作中");
    }

    public static AlertDialog showNetDialog(Context context,
                                            boolean cancelable, String msg) {
        // Clears any previous loading dialog first, so a repeated call replaces the dialog instead
        // of stacking a second one.
        dismissNetDialog(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.box_dialog_loading, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tv = (TextView) view.findViewById(R.id.tv_message);
        tv.setText(msg);
        // A null or empty message hides the text view, leaving only the rest of the layout
        // visible.
        if (TextUtils.isEmpty(msg)) {
            tv.setVisibility(View.GONE);
        }
        AlertDialog dialog = builder.create();
        // The window gravity and content view are set only after show(), once the dialog's window
        // exists. setContentView then swaps the builder's default layout for the loading view at
        // full size.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialog.getWindow().setContentView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        mDialog = dialog;
        mDialogMap.put(context, dialog);

        return dialog;
    }

    public static AlertDialog showNetDialog(Context context) {
        return showNetDialog(context, true);
    }

    public static AlertDialog showNetDialog(Context context, String msg) {
        return showNetDialog(context, true, msg);
    }

    public static void dismissNetDialog(Context context) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mDialogMap.containsKey(context)) {
            // remove returns the stored dialog, which is dismissed directly, so the map entry and
            // the dialog go away together.
            mDialogMap.remove(context).dismiss();
        }
    }

    /**
     * Builds the handler only once, on the main looper of the first context passed in; later calls
     * reuse it regardless of context.
     */
    private static void initHandler(Context context) {
        if (handler == null) {
            handler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case SHOW:
                            Log.d(TAG, "显示对话框");
                            break;
                        case DISMISS:
                            try {
                                // msg.obj must be a Dialog; any exception from the cast or from
                                // dismiss is caught and ignored, so the handler keeps running.
                                Dialog dialog = (Dialog) msg.obj;

                                dialog.dismiss();

                            } catch (Exception e) {
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }
}
