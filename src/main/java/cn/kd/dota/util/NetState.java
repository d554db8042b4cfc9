/*
 * Reports the active network as -1 when nothing is connected, 0 for Wi-Fi and 1 for any other
 * connected type; checkNetState only forwards to getNetState, and INetCallBack is only declared
 * here, with no caller in this class.
 */
package cn.kd.dota.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：-1 没有网络，0 Wi-Fi，1 移动网络
 */
public class NetState {

	public interface INetCallBack {
		public void onConfirm();

		public void onCancel();
	}

	public static int checkNetState(Context context) {
		return getNetState(context);
	}

	public static int getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// A connected network of any type other than Wi-Fi, such as TYPE_MOBILE, gives 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
	}
}
