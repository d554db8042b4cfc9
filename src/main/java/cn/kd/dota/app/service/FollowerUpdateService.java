/*
 * Keeps three daily alarms that start CheckUpdateService at 8:00, 12:00 and 20:00, each enabled by
 * its own setting and all gated by "receive". onStartCommand rebuilds the alarms; starts marked
 * "from" by MyReceiver are ignored within a minute of the last rebuild. MyReceiver reacts to
 * connectivity changes by resuming or destroying the download queue and restarting this service,
 * and onDestroy starts the service again.
 */
package cn.kd.dota.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.download.TaskQue;

import java.util.Calendar;

public class FollowerUpdateService extends Service {
	private Intent intent;
	/**
	 * Milliseconds in a day, the repeat interval of every alarm.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000;
	public static final String TAG = FollowerUpdateService.class
			.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Static, so the one-minute throttle holds across instances in the same process.
	 */
	private static long refreshTime = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// For example a receiver start 30000 ms after the last rebuild is under 60000 and returns
		// without rescheduling; starts without "from" always rebuild.
		if (intent != null && intent.getIntExtra("from", 0) != 0 && System.currentTimeMillis() - refreshTime < (1 * 60 * 1000))
			return super.onStartCommand(intent, flags, startId);
		refreshTime = System.currentTimeMillis();
		this.intent = intent;
		startAlarm();
		return super.onStartCommand(intent, flags, startId);
	}

	public static class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
			// The download queue runs only on wifi and is destroyed on any other network state.
			if (wifiInfo.isConnected()) {
				// 从网络探测到无线同线
				TaskQue que = TaskQue.getQue(context);
				que.downNext();
			} else
				TaskQue.getQue(context).destroy();
			// Any active network restarts this service with "from" set, so alarms are rebuilt and
			// missed slots may be checked.
			if (activeInfo != null) {
				// 网络通
				Intent in = new Intent(context, FollowerUpdateService.class);
				in.putExtra("from", 1);
				context.startService(in);
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restarts itself when destroyed.
		startService(new Intent(this, FollowerUpdateService.class));
	}

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	private void startAlarm() {
		Intent it = new Intent(this, CheckUpdateService.class);
		// Request codes 8, 12 and 20 make three distinct PendingIntents for the same intent, so
		// each slot can be set and cancelled on its own.
		PendingIntent pending8Intent = PendingIntent.getService(this, 8, it, 0);
		PendingIntent pending12Intent = PendingIntent.getService(this, 12, it,
				0);
		PendingIntent pending20Intent = PendingIntent.getService(this, 20, it,
				0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Cancelling first keeps a rebuild from stacking alarms and leaves none when "receive" is
		// off.
		am.cancel(pending8Intent);
		am.cancel(pending12Intent);
		am.cancel(pending20Intent);
		if (!WorkInfo.getBoolean("receive"))
			return;
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();
		// Each slot is set to today at that hour; at 14:00, for example, 8:00 and 12:00 have
		// passed and go to tomorrow, while 20:00 stays today.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		long time_8 = calendar.getTimeInMillis();

		calendar.set(Calendar.HOUR_OF_DAY, 12);
		long time_12 = calendar.getTimeInMillis();

		calendar.set(Calendar.HOUR_OF_DAY, 20);
		long time_20 = calendar.getTimeInMillis();

		if (WorkInfo.getBoolean("eight")) {
			if (time_8 - time > 0) {
				am.setRepeating(AlarmManager.RTC_WAKEUP, time_8, DAY,
						pending8Intent);
			} else {
				// When a slot has already passed and the start came from the receiver, a check
				// runs now as well.
				if (intent != null && intent.getIntExtra("from", 0) != 0)
					startService(it);
				am.setRepeating(AlarmManager.RTC_WAKEUP, time_8 + DAY, DAY,
						pending8Intent);
			}
		}
		if (WorkInfo.getBoolean("twelve")) {
			if (time_12 - time > 0) {
				am.setRepeating(AlarmManager.RTC_WAKEUP, time_12, DAY,
						pending12Intent);
			} else {
				if (intent != null && intent.getIntExtra("from", 0) != 0)
					startService(it);
				am.setRepeating(AlarmManager.RTC_WAKEUP, time_12 + DAY, DAY,
						pending12Intent);
			}
		}
		if (WorkInfo.getBoolean("twenty")) {
			if (time_20 - time > 0)
				am.setRepeating(AlarmManager.RTC_WAKEUP, time_20, DAY,
						pending20Intent);
			else {
				if (intent != null && intent.getIntExtra("from", 0) != 0)
					startService(it);
				am.setRepeating(AlarmManager.RTC_WAKEUP, time_20 + DAY, DAY,
						pending20Intent);
			}
		}
	}
}
