/*
 * A plain stand-in for the outside update SDK's UmengUpdateAgent, written for this project from
 * its callers: compares the app's versionCode with the latest version set by the system property
 * "update.latest" (default 1) and answers the listener on the main thread: 0 = update, 1 = latest.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static boolean sAutoPopup = true, sOnlyWifi = true;
	private static UmengUpdateListener sListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(final Context context) {
		if (sOnlyWifi) {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
				// Without Wi-Fi, this stub returns without calling the listener; the library
				// answers with status 2 (no Wi-Fi).
				return;
			}
		}
		// 像网络检查一样稍后回答，调用方可在update之后再设置监听
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int latest = Integer.parseInt(System.getProperty("update.latest", "1"));
				int current = 0;
				try {
					current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				UpdateResponse response = latest > current ? new UpdateResponse(String.valueOf(latest)) : null;
				if (sListener != null) {
					sListener.onUpdateReturned(response != null ? 0 : 1, response);
				}
				if (response != null && sAutoPopup) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("最新版本：" + response.version)
				.setPositiveButton("知道了", null).show();
	}
}
