/*
 * A plain stand-in for the outside analytics SDK's MobclickAgent, written for this project from
 * its callers: page and event calls are written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> sBegins = new HashMap<String, Long>();

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event, String label) {
		Log.i(TAG, "event " + event + " " + label);
	}

	public static void onEventBegin(Context context, String event) {
		sBegins.put(event, SystemClock.elapsedRealtime());
	}

	public static void onEventEnd(Context context, String event) {
		Long begin = sBegins.remove(event);
		if (begin != null) {
			Log.i(TAG, "event " + event + " " + (SystemClock.elapsedRealtime() - begin) + "ms");
		}
	}
}
