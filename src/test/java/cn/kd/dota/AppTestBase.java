package cn.kd.dota;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.dratalin.UserInfo;
import cn.kd.dota.app.service.FollowerUpdateService;
import cn.kd.dota.db.DBCommonHelp;
import cn.kd.dota.db.DBDownloadUtil;
import cn.kd.dota.db.DBFavoriteUtil;
import cn.kd.dota.db.DataBaseHelp;
import cn.kd.dota.download.TaskQue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API stand-in runs, the app's process-wide singletons start anew for each
 * test (Robolectric keeps static fields between tests), storage is mounted and the network is Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void startApp() {
		ApiStandIn.start();
		app = RuntimeEnvironment.getApplication();
		// The previous test's helper, queue and DAOs are dropped here; without this, a test would
		// reuse a closed database helper or a destroyed queue.
		resetSingletons();
		UserInfo.user = null;
		UserInfo.ACCESS_TOKEN = "-1";
		UserInfo.CLIENT_ID = "YOUR_CLIENT_ID";
		UserInfo.ALLOW_2GOR3G = false;
		// A refreshTime of 0 means no refresh time is carried over from an earlier test.
		setStatic(FollowerUpdateService.class, "refreshTime", 0L);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stopApp() {
		// The queue is destroyed before the helper is closed, so no queued work writes to a
		// database that is already closed.
		TaskQue que = (TaskQue) getStatic(TaskQue.class, "que");
		if (que != null)
			que.destroy();
		DataBaseHelp helper = (DataBaseHelp) getStatic(DataBaseHelp.class, "helper");
		if (helper != null)
			helper.close();
		resetSingletons();
	}

	private static void resetSingletons() {
		setStatic(TaskQue.class, "que", null);
		setStatic(DataBaseHelp.class, "helper", null);
		for (String dao : new String[] { "mUsersDao", "mPlayListDao", "mPlayListFavoritesDao", "mErrorDao" })
			setStatic(DataBaseHelp.class, dao, null);
		setStatic(DBCommonHelp.class, "util", null);
		setStatic(DBFavoriteUtil.class, "util", null);
		setStatic(DBDownloadUtil.class, "mUtil", null);
		setStatic(DBDownloadUtil.class, "mVideoDTaskDao", null);
		// DaoManager keeps its own cache of DAOs tied to the old connection source; clearing it
		// makes the next createDao build against the new helper.
		com.j256.ormlite.dao.DaoManager.clearCache();
	}

	/** The active network: a ConnectivityManager.TYPE_* constant, or -1 for none. */
	protected void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network, so NetState.getNetState returns -1. Any other
		// value installs a connected NetworkInfo of that type, so TYPE_WIFI gives 0 and
		// TYPE_MOBILE gives 1.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The hours of the daily alarms that are set, each checked to repeat daily from within the next day. */
	protected Set<Integer> scheduledAlarmHours() {
		long now = System.currentTimeMillis();
		Set<Integer> hours = new HashSet<>();
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
			// The first trigger must fall in (now, now + one day]. For example, an 08:00 alarm set
			// at 09:00 must fire tomorrow, not in the past.
			assertTrue(a.triggerAtTime > now && a.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(a.triggerAtTime);
			// Only the hour is collected, and the set drops duplicates, so two alarms at the same
			// hour count once.
			hours.add(c.get(Calendar.HOUR_OF_DAY));
		}
		return hours;
	}

	/** Runs the main looper, letting background tasks and the stand-in answer, until the condition holds (30 s). */
	protected static boolean waitFor(BooleanSupplier condition) {
		return StartApp.waitFor(condition);
	}

	/** Moves the main looper's clock, running what was posted with a delay. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger's drag across the view, from one point to another (in the view's coordinates). */
	protected static void swipe(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// The drag has four moves, each 20 ms apart and a quarter of the distance. For example, a
		// drag from x 0 to 100 moves through 25, 50, 75 and 100, and the up event comes at 100 ms.
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
		// Runs anything the gesture posted to the main looper, such as a fling or page change,
		// before the caller makes its checks.
		idleFor(0);
	}

	/**
	 * A list that loads more at its end (R.id.lv_videos): scrolled there it grows to `first` rows; the
	 * screen made anew, as on rotation, and scrolled there again, it grows to `then` rows.
	 */
	protected static void pageOnAcrossRecreate(ActivityController<? extends Activity> c, int first, int then) {
		// The loop makes two passes, one for each expected count. Only after the first pass does
		// it recreate the activity, so the second pass must find the list rebuilt and paging again
		// from the new instance.
		for (int n : new int[] { first, then }) {
			// The list is looked up again on every pass, because recreate replaces the activity
			// and its views.
			ListView lv = (ListView) c.get().findViewById(R.id.lv_videos);
			assertTrue(waitFor(() -> lv.getChildCount() > 0));
			// Selecting the last row scrolls the list to its end, which is what makes it ask for
			// the next page.
			lv.setSelection(lv.getCount() - 1);
			assertTrue(waitFor(() -> lv.getCount() == n));
			if (n == first)
				c.recreate();
		}
	}

	/** The activity that `from` started last, checked to be of the given class. */
	protected static Intent started(Activity from, Class<? extends Activity> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("an activity was started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Starts that activity the way the system would. */
	protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	protected static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// A null receiver works because the field is static; an instance field here would
			// throw NullPointerException instead.
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static Object getStatic(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
