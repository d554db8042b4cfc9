package cn.dratalin.task;

import android.util.Log;

/**
 * This wraps android.util.Log. Every method does nothing while isLog is false, and setLog switches
 * that for the whole process.
 */
public class Logger {

	private static final String TAG = "Logger";

	private static boolean isLog = true;

	public static boolean getIsLog() {
		return isLog;
	}

	public static void setLog(boolean isLog) {
		Logger.isLog = isLog;
	}

	/**
	 * Send a {@link #Log.DEBUG} log message.
	 * 
	 * @param tag
	 *            The tag,流程的动作
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String tag, String msg) {
		// String.valueOf turns a null tag or msg into "null", so Log never receives null.
		if (isLog)
			Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	/**
	 * Send a TAG {@link #Log.DEBUG} log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String msg) {
		// The single-argument versions log under the fixed tag "Logger".
		if (isLog)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isLog)
			Log.d(String.valueOf(tag), String.valueOf(msg), tr);
	}

	/**
	 * Send a TAG {@link #Log.ERROR} log message.
	 * 
	 * @param tr
	 *            The throwable you would like logged.
	 */
	public static void e(Throwable tr) {
		// This logs an empty message together with the throwable's stack trace.
		if (isLog)
			Log.e(TAG, "", tr);
	}

	/**
	 * Send a TAG {@link #Log.INFO} log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String msg) {
		if (isLog)
			Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isLog)
			Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isLog)
			Log.i(String.valueOf(tag), String.valueOf(msg), tr);
	}

	/**
	 * Send a {@link #Log.ERROR} log message.
	 * 
	 * @param tag
	 *            The tag,流程的动作
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(String tag, String msg) {
		if (isLog)
			Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	/**
	 * Send a TAG {@link #Log.ERROR} log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(String msg) {
		if (isLog)
			Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLog)
			Log.e(String.valueOf(tag), String.valueOf(msg), tr);
	}

	public static void systemErr(String msg) {
		// Null messages are skipped entirely here, whereas e(String) logs them as "null".
		if (isLog && null != msg)
			Log.e(TAG, String.valueOf(msg));
	}
}
