/*
 * A small stand-in for the outside common-views library's ToastShow, written for this project
 * from its callers: shows Toasts on the main thread with the context given to INIT.
 */
package cn.kerwin.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class ToastShow {
	private static Context sContext;
	private static Toast sLast;

	public static void INIT(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void showMessage(String msg) {
		show(msg, Toast.LENGTH_SHORT, false);
	}

	/** time: 显示的毫秒数，超过2秒按长提示 */
	public static void showMessage(String msg, int time) {
		show(msg, time > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, false);
	}

	/** 立即显示：先收起正在显示的提示 */
	public static void showMessageAtTime(String msg) {
		show(msg, Toast.LENGTH_SHORT, true);
	}

	private static void show(final String msg, final int duration, final boolean now) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// INIT未调用（未经启动页）时只记日志
				if (sContext == null) {
					Log.i("ToastShow", msg);
					return;
				}
				if (now && sLast != null) {
					sLast.cancel();
				}
				sLast = Toast.makeText(sContext, msg, duration);
				sLast.show();
			}
		});
	}
}
