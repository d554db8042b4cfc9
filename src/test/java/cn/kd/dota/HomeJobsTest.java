/*
 * Exercises start-up and the home screens under Robolectric: the welcome flow, restoring the login
 * token, the DotA and DotA2 homes with their tabs, pager, sliding menus and exit dialog, and the
 * column lists with cache, paging and pull-to-refresh. Tests prepare state by writing shared
 * preferences, cache rows and download rows, then rerun WorkInfo.onCreate or open a screen. Pager
 * pages are found by their android:switcher tag, and list rows are read by building each adapter
 * view and taking its tv_name. Gestures are built as MotionEvent sequences to open the menu and to
 * drive pull-to-refresh.
 */
package cn.kd.dota;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dratalin.BaseSearchesResult;
import cn.dratalin.UserInfo;
import cn.dratalin.bean.Cache;
import cn.dratalin.bean.Video;
import cn.kd.dota.app.ActivityDotA;
import cn.kd.dota.app.ActivityDotA2;
import cn.kd.dota.app.activity.ActivityDownload;
import cn.kd.dota.app.activity.ActivityUserFavoriteVideos;
import cn.kd.dota.app.activity.ActivityVideosSearch;
import cn.kd.dota.app.activity.ActivityWelcome;
import cn.kd.dota.app.activity.VideoDetailActivity;
import cn.kd.dota.app.fragment.FollowFragment;
import cn.kd.dota.app.service.FollowerUpdateService;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBDownloadUtil;
import cn.kd.dota.db.DBFavoriteUtil;
import cn.kd.dota.download.TaskQue;
import cn.kd.dota.download.VideoDInfo;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends AppTestBase {
	/**
	 * Action of the broadcasts that shortcuts() counts as shortcut installs.
	 */
	private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/** First run stores defaults and a shortcut, starts the service, restores the login, opens the home, resumes downloads. */
	@Test
	public void startRestoresLoginOpensHomeAndResumesDownloads() throws Exception {
		// A token saved one second ago is inside the expiry window, so the login is restored.
		restore(System.currentTimeMillis() - 1000);
		// A type-4 download row exists before launch, and the start is expected to resume it.
		queued("XM100001");
		ActivityWelcome welcome = open(ActivityWelcome.class, null);
		assertEquals(FollowerUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(WorkInfo.getBoolean("receive") && WorkInfo.getBoolean("twenty"));
		assertEquals(1, WorkInfo.getInt("version"));
		// shortcuts() counts every install broadcast sent so far, so the second open at the end
		// must leave the count at 1.
		assertEquals(1, shortcuts());
		assertTrue(waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null));
		started(welcome, ActivityDotA.class);
		assertTrue(welcome.isFinishing());
		assertEquals("100900", UserInfo.user.getId());
		// The queued task is expected to end up as the single downloaded row.
		assertTrue(waitFor(() -> DBDownloadUtil.getAllDownloaded().size() == 1));
		open(ActivityWelcome.class, null);
		assertEquals("no second shortcut", 1, shortcuts());
	}

	/** WorkInfo restores a saved token only within 250,000,000 ms of its saving. */
	@Test
	public void savedTokenExpires() {
		long now = System.currentTimeMillis();
		// One minute inside the window restores the token; one minute outside gives -1, as does a
		// missing access_time.
		assertEquals("TOKEN100900", restore(now - 250000000L + 60000));
		assertEquals("-1", restore(now - 250000000L - 60000));
		// A negative time makes restore leave access_time out altogether.
		assertEquals("-1", restore(-1));
	}

	/** Tabs and pager in step, both menus, the search action, back asks to exit and exit stops the queue. */
	@Test
	public void dotaHomeTabsMenusSearchAndExit() throws Exception {
		ActivityDotA home = open(ActivityDotA.class, null);
		ActionBar ab = home.getSupportActionBar();
		ViewPager vp = (ViewPager) home.findViewById("VP".hashCode());
		assertEquals(Arrays.asList("最新视频", "比赛视频", "DotA解说", "DotA集锦"), tabs(ab));
		// Tab and pager are checked in both directions: a tab selection moves the pager, and a
		// page change moves the tab.
		ab.selectTab(ab.getTabAt(2));
		assertEquals(2, vp.getCurrentItem());
		vp.setCurrentItem(1);
		assertEquals(1, ab.getSelectedNavigationIndex());
		SlidingMenu sm = home.getSlidingMenu();
		// After a second of idle time the secondary menu is expected to be open, holding the
		// FollowFragment under the id "FOLLOW".hashCode().
		idleFor(1000);
		assertTrue(sm.isSecondaryMenuShowing());
		assertTrue(home.getSupportFragmentManager().findFragmentById("FOLLOW".hashCode()) instanceof FollowFragment);
		RoboMenu menu = new RoboMenu(home);
		// onCreatePanelMenu fills menu, so its first item, the search action, can be selected
		// later.
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// The first home press closes the open secondary menu and the second opens the main menu;
		// after the third, a swipe must open it again.
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertFalse(sm.isMenuShowing() || sm.isSecondaryMenuShowing());
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(sm.isMenuShowing());
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		vp.setCurrentItem(0);
		// Swipes at mid-height from a third of the width to near the right edge while page 0 is
		// shown.
		swipe(sm, sm.getWidth() / 3, sm.getHeight() / 2, sm.getWidth() - 10, sm.getHeight() / 2);
		assertTrue(sm.isMenuShowing());
		// The nav list is the first ListView with an ArrayAdapter found depth-first under the
		// menu.
		ListView nav = (ListView) find(sm, v -> v instanceof ListView && ((ListView) v).getAdapter() instanceof ArrayAdapter);
		nav.performItemClick(null, 0, 0);
		// Entry 0 is this home, so nothing starts; entry 3 opens ActivityDownload and closes the
		// menu.
		assertNull("the current screen is not opened again", shadowOf(home).getNextStartedActivity());
		nav.performItemClick(null, 3, 3);
		started(home, ActivityDownload.class);
		assertFalse(sm.isMenuShowing());
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		started(home, ActivityVideosSearch.class);
		VideoDInfo task = queued("XM100002");
		// A queued task is put into TaskQue's private running field, so the exit has a running
		// download to stop.
		Field running = TaskQue.class.getDeclaredField("running");
		running.setAccessible(true);
		running.set(TaskQue.getQue(app), task);
		home.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(exit).getTitle());
		// The negative button dismisses and keeps the home; the looper is idled so the dismissal
		// takes effect before the check.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing() || home.isFinishing());
		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		// Confirming the exit finishes the home, clears running and sets the task's row to state
		// 1.
		assertNull(running.get(TaskQue.getQue(app)));
		assertEquals(1, DBDownloadUtil.getVideoDInfo(4, "XM100002").getState());
	}

	/** A home restored once shows, when restored again, the page picked in between. */
	@Test
	public void restoredTwiceKeepsLatestPage() {
		ActivityController<ActivityDotA> c = Robolectric.buildActivity(ActivityDotA.class).setup();
		// Recreated twice with a page change in between, so the second restore must use the latest
		// saved page and not the first state.
		c.recreate();
		((ViewPager) c.get().findViewById("VP".hashCode())).setCurrentItem(2);
		c.recreate();
		assertEquals(2, ((ViewPager) c.get().findViewById("VP".hashCode())).getCurrentItem());
	}

	/** The column shows its cache at once, page 1 replaces it, more pages at the end, pull reloads, a row opens the video. */
	@Test
	public void columnListCachesPagesRefreshesAndOpens() throws Exception {
		// A cache row under key 10 holds one old video, which the column shows before any fetch.
		DBFavoriteUtil.createOrUpdate(new Cache(video("XM999999", "缓存的旧视频"), 10));
		CountDownLatch gate = new CountDownLatch(1);
		// AsyncTask.execute uses the serial executor, so later AsyncTasks on it wait behind this
		// one until gate opens, for 30 s at most; that keeps the cached list on screen for the
		// first assertion.
		AsyncTask.execute(() -> {
			try {
				gate.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		ActivityDotA home = open(ActivityDotA.class, null);
		PullToRefreshListView ptr = list(home, 0);
		ListView lv = ptr.getRefreshableView();
		assertEquals(Arrays.asList("缓存的旧视频"), titles(lv));
		gate.countDown();
		// Page 1 brings 20 titles and replaces the cached one, and the same 20 are written back
		// under cache key 10 in order.
		assertTrue(waitFor(() -> titles(lv).size() == 20));
		assertEquals("DotA 高手第一视角 影魔 超神", titles(lv).get(0));
		List<Video> cached = DBFavoriteUtil.queryVideosByHis(10);
		assertEquals(20, cached.size());
		assertEquals(titles(lv).get(19), cached.get(19).getTitle());
		// A long upward drag, from y 370 down to -3000, scrolls to the list end and loads the next
		// page; 5 more rows make 25.
		drag(ptr, 370, 300, 0, -300, -600, -900, -1200, -1500, -1800, -2100, -2400, -2700, -3000, -3000);
		assertTrue(waitFor(() -> titles(lv).size() == 25));
		lv.setSelection(0);
		idleFor(100);
		// Back at the top, a short downward drag from 10 to 700 pulls to refresh, which reloads
		// page 1 and resets the list to 20 rows.
		drag(ptr, 10, 60, 80, 700);
		assertTrue(waitFor(() -> titles(lv).size() == 20));
		// Position 1 maps to the first title, because the list's header view takes position 0.
		lv.performItemClick(null, 1, 0);
		Video v = started(home, VideoDetailActivity.class).getParcelableExtra("video");
		assertEquals("DotA 高手第一视角 影魔 超神", v.getTitle());
	}

	/** The DotA2 home's own first page, commentators and highlights. */
	@Test
	public void dota2HomeListsCommentatorsAndHighlights() throws Exception {
		ActivityDotA2 home = open(ActivityDotA2.class, null);
		ActionBar ab = home.getSupportActionBar();
		assertEquals(Arrays.asList("最新视频", "比赛视频", "DotA2解说", "DotA2集锦"), tabs(ab));
		ListView lv = list(home, 0).getRefreshableView();
		assertTrue(waitFor(() -> titles(lv).size() == 20));
		assertEquals("DotA2 我的 第一场 天梯", titles(lv).get(0));
		// The DotA2 home caches its first page under key 20.
		assertEquals(20, DBFavoriteUtil.queryVideosByHis(20).size());
		ab.selectTab(ab.getTabAt(2));
		AdapterView<?> grid = (AdapterView<?>) page(home, 2).getView().findViewById(R.id.gv_jieshuos);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(text(grid.getAdapter().getView(i, null, grid)));
		assertEquals(Arrays.asList("北风解说", "小雨解说", "铁锤解说", "星星解说"), names);
		ab.selectTab(ab.getTabAt(3));
		page(home, 3).getView().findViewById(R.id.ll_dantengjijin).performClick();
		assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
		Intent next = started(home, ActivityUserFavoriteVideos.class);
		assertEquals("蛋疼集锦", next.getStringExtra("title"));
		// The highlights click preloads the result, so the Intent already holds four videos.
		assertEquals(4, ((BaseSearchesResult) next.getParcelableExtra("result")).getVideos().size());
	}

	private String restore(long accessTime) {
		// Resets the static token, rewrites the column preferences with a fixed token and, unless
		// accessTime is negative, its save time, then reruns WorkInfo.onCreate and returns the
		// token it left. clear() drops keys from earlier calls, so a missing access_time is really
		// missing.
		UserInfo.ACCESS_TOKEN = "-1";
		SharedPreferences.Editor e = app.getSharedPreferences("column", Context.MODE_PRIVATE).edit().clear()
				.putString("access_token", "TOKEN100900");
		(accessTime < 0 ? e : e.putLong("access_time", accessTime)).commit();
		((WorkInfo) app).onCreate();
		return UserInfo.ACCESS_TOKEN;
	}

	private static Video video(String id, String title) throws Exception {
		Video v = new Video();
		// A fixed published time is set; other fields stay unset.
		v.createFromJSON(new JSONObject().put("id", id).put("title", title).put("published", "2013-01-01 10:00:00"));
		return v;
	}

	private static VideoDInfo queued(String id) throws Exception {
		VideoDInfo task = new VideoDInfo();
		task.setType(4);
		task.setVideo_id(id);
		task.setVideo(video(id, id));
		// The stored row returned here is what the tests use as the queue task.
		return DBDownloadUtil.createIfNotExists(task);
	}

	private int shortcuts() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			n += SHORTCUT.equals(i.getAction()) ? 1 : 0;
		return n;
	}

	private static List<String> tabs(ActionBar ab) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ab.getTabCount(); i++)
			l.add(ab.getTabAt(i).getText().toString());
		return l;
	}

	private static Fragment page(FragmentActivity home, int i) {
		Fragment[] f = new Fragment[1];
		// The tag has the form FragmentPagerAdapter gives its pages, android:switcher:<pager
		// id>:<index>; the wait also needs the page's view to exist.
		assertTrue(waitFor(() -> (f[0] = home.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + "VP".hashCode() + ":" + i)) != null && f[0].getView() != null));
		return f[0];
	}

	private static PullToRefreshListView list(FragmentActivity home, int i) {
		return (PullToRefreshListView) page(home, i).getView().findViewById(R.id.lv_contents);
	}

	private static List<String> titles(ListView lv) {
		List<String> l = new ArrayList<String>();
		// Header and footer rows are skipped, so index 0 is the first data row.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			l.add(text(lv.getAdapter().getView(i, null, lv)));
		return l;
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
	}

	/**
	 * Depth-first search that returns the first view matching p, or null.
	 */
	private static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null)
					return f;
			}
		return null;
	}

	private static void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		// Sends ys.length+1 events at x=50, one second apart: DOWN at ys[0], a MOVE for each later
		// y, then UP at the last y. For example, drag(v, 10, 60, 80, 700) sends DOWN 10, MOVE 60,
		// MOVE 80, MOVE 700, UP 700.
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 1000 * i, action, 50, ys[Math.min(i, ys.length - 1)], 0);
			v.dispatchTouchEvent(e);
			// Each event is recycled once dispatched.
			e.recycle();
		}
	}
}
