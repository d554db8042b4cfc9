/*
 * Drives the follow-related screens and services under Robolectric: opening a commentator's
 * uploads, following and unfollowing, the subscriptions grid, the update alarms, new-video
 * notifications, and the connectivity receiver that stops and resumes downloads. Each test builds
 * its state through the app's own database helpers, opens screens with the base class's open, and
 * follows each click to the Intent it started through next and started. Expected video titles are
 * read from stubs/server/api-data.json, so the assertions follow that data file and not fixed
 * lists. Background AsyncTask work is either polled with waitFor or held in a
 * PausedExecutorService and drained by hand when a test must count what ran.
 */
package cn.kd.dota;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dratalin.BaseSearches;
import cn.dratalin.BaseSearchesResult;
import cn.dratalin.bean.Follower;
import cn.dratalin.bean.User;
import cn.dratalin.bean.Video;
import cn.dratalin.task.SearchUtil;
import cn.dratalin.videos.VideosByUser;
import cn.dratalin.videos.VideosFavoriteByUser;
import cn.kd.dota.app.ActivityDotA;
import cn.kd.dota.app.ActivityPersonHome;
import cn.kd.dota.app.ActivityUserVideos;
import cn.kd.dota.app.activity.ActivityUserFavoriteVideos;
import cn.kd.dota.app.activity.VideoDetailActivity;
import cn.kd.dota.app.fragment.DotaJSFragment;
import cn.kd.dota.app.service.CheckUpdateService;
import cn.kd.dota.app.service.FollowerUpdateService;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBCommonHelp;
import cn.kd.dota.db.DBDownloadUtil;
import cn.kd.dota.db.DBFavoriteUtil;
import cn.kd.dota.download.TaskQue;
import cn.kd.dota.download.VideoDInfo;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FollowJobsTest extends AppTestBase {

	/** A commentator in the grid → that user's uploads; follow / unfollow from the menu. */
	@Test
	public void commentatorOpensVideosAndFollows() throws Exception {
		// Tab 2's page holds the gv_jieshuos commentator grid used here.
		ActivityDotA home = homeTab(2);
		GridView grid = (GridView) page(home, R.id.gv_jieshuos);
		// performItemClick needs a view, so the adapter builds cell 0 afresh; the assertions below
		// show that this cell is user 100101.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ActivityUserVideos videos = open(ActivityUserVideos.class, next(home, ActivityUserVideos.class));
		// The screen must show every video that the data file gives to user 100101, compared as
		// sorted lists so on-screen order does not matter.
		assertEquals(titles("100101", false), shown(videos));
		// A MenuBuilder is built by hand and passed to onCreateOptionsMenu, so the test can read
		// item 0 and its title without an action bar.
		MenuBuilder menu = new MenuBuilder(videos);
		videos.onCreateOptionsMenu(menu);
		MenuItem follow = menu.getItem(0);
		assertEquals("关注", follow.getTitle().toString());
		// Each selection toggles. The first stores a follower row for 100101 and relabels the same
		// MenuItem, and the second deletes the row and restores the first label, so the title
		// always tracks the database.
		videos.onOptionsItemSelected(follow);
		assertEquals("100101", DBFavoriteUtil.getFolloerForId("100101").getUser().getId());
		assertEquals("取消关注", follow.getTitle().toString());
		videos.onOptionsItemSelected(follow);
		assertNull(DBFavoriteUtil.getFolloerForId("100101"));
		assertEquals("关注", follow.getTitle().toString());
		// a grid given no names takes the cell's column text as the user's name
		Bundle args = new Bundle();
		// The parallel arrays messages, columns and genders each hold one entry, so cell 0 pairs
		// this search, with only its user id set, with the single column text.
		VideosByUser m = new VideosByUser();
		m.setUser_id("100101");
		args.putParcelableArray("messages", new Parcelable[] { m });
		args.putStringArray("columns", new String[] { "老周解说" });
		args.putStringArray("genders", new String[] { "m" });
		args.putString("column_name", "DOTA解说");
		DotaJSFragment f = new DotaJSFragment();
		f.setArguments(args);
		// A bare FragmentActivity hosts the fragment, so the cell click starts its activity from
		// host, where next() reads it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// executePendingTransactions runs the commit now, so f.getView() is non-null on the next
		// line.
		host.getSupportFragmentManager().executePendingTransactions();
		GridView names = (GridView) f.getView().findViewById(R.id.gv_jieshuos);
		names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
		// The started Intent's user extra must carry the column text as its name.
		assertEquals("老周解说", ((User) next(host, ActivityUserVideos.class).getParcelableExtra("user")).getName());
	}

	/** An author's uploads and a user's favourites page on after the screen is made anew. */
	@Test
	public void userListsPageOnAfterRecreate() {
		VideosByUser uploads = new VideosByUser();
		uploads.setUser_id("100101");
		// Both lists are built through lists(), which fixes the page size at 2 and preloads the
		// first result, then handed to the base class's pageOnAcrossRecreate.
		pageOnAcrossRecreate(Robolectric.buildActivity(ActivityUserVideos.class, lists(uploads, "videos_user")).setup(), 4, 5);
		VideosFavoriteByUser favs = new VideosFavoriteByUser();
		favs.setUser_id("329308486");
		// The favourites list gets a null type, unlike the uploads list's videos_user.
		pageOnAcrossRecreate(Robolectric.buildActivity(ActivityUserFavoriteVideos.class, lists(favs, null)).setup(), 4, 5);
	}

	/** The extras that open a user's list at its first page of two videos. */
	private static Intent lists(BaseSearches m, String type) {
		// With a count of 2 the first page is two videos long, so any user with more videos needs
		// further pages.
		m.setCount(2);
		User u = new User();
		u.setId("100101");
		u.setName("老周");
		// The first page is fetched here, synchronously through SearchUtil.requestGetConnection,
		// and passed in as the result extra, so the screen starts with data already present.
		return new Intent().putExtra("message", (Parcelable) m).putExtra("type", type).putExtra("user", (Parcelable) u).putExtra("title", "t")
				.putExtra("result", (Parcelable) SearchUtil.requestGetConnection(m, new BaseSearchesResult()));
	}

	/** A highlights row → the favourite videos of the user in its tag, titled by the row. */
	@Test
	public void highlightRowOpensFavouriteVideos() throws Exception {
		ActivityDotA home = homeTab(3);
		// The highlights row carries a user id as its tag, and its tv_name text becomes the
		// expected screen title.
		View row = page(home, R.id.ll_dantengjijin);
		String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
		row.performClick();
		Activity favs = open(ActivityUserFavoriteVideos.class, next(home, ActivityUserFavoriteVideos.class));
		// With favourites set, titles() picks the videos listed under that user's favs in the data
		// file.
		assertEquals(titles(row.getTag().toString(), true), shown(favs));
		assertEquals(name, favs.getTitle().toString());
		ListView list = (ListView) favs.findViewById(R.id.lv_videos);
		// A null view at position 0 is enough to open the first favourite's detail.
		list.performItemClick(null, 0, 0);
		Intent detail = next(favs, VideoDetailActivity.class);
		User author = ((Video) detail.getParcelableExtra("video")).getUser();
		// A favourite belongs to another author, so the detail's user extra must be the video's
		// author and not the tagged user whose favourites these are.
		assertNotEquals(row.getTag().toString(), author.getId());
		assertEquals(author.getId(), ((User) detail.getParcelableExtra("user")).getId());
		VideoDetailActivity screen = open(VideoDetailActivity.class, detail);
		// After rb_hd is chosen the playlist tab must still load; the wait only needs its adapter
		// to have at least one row.
		screen.findViewById(R.id.rb_hd).performClick();
		ListView playlists = (ListView) screen.findViewById(R.id.lv_tab_playlist);
		assertTrue(waitFor(() -> playlists.getAdapter() != null && playlists.getAdapter().getCount() > 0));
	}

	/** Subscriptions list, avatars refreshed, edit / delete, open an author's videos. */
	@Test
	public void subscriptionsRefreshDeleteAndOpen() throws Exception {
		// Two followers with no last-published time; follow() asserts that each write succeeds.
		follow("100101", "老周", null);
		follow("100102", "阿青", null);
		ActivityPersonHome home = open(ActivityPersonHome.class, new Intent());
		// Opening the screen refreshes stored users in the background. The wait ends once 100102
		// has a non-empty large avatar, and its gender is expected to be w after that.
		assertTrue(waitFor(() -> !DBCommonHelp.getUserForId("100102").getAvatar_large().isEmpty()));
		assertEquals("w", DBCommonHelp.getUserForId("100102").getGender());
		GridView grid = (GridView) home.findViewById(R.id.gv_jieshuos);
		assertEquals(2, grid.getAdapter().getCount());
		// gone is whichever follower the grid puts first and kept the second; the test does not
		// fix which id is which.
		Follower gone = (Follower) grid.getAdapter().getItem(0), kept = (Follower) grid.getAdapter().getItem(1);
		// The first bt_edit click shows the per-cell delete icon; the second click below leaves
		// edit mode, so a later cell click opens rather than deletes.
		home.findViewById(R.id.bt_edit).performClick();
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_edit_delete).getVisibility());
		// The delete removes the follower's row and shrinks the adapter at once, with no wait.
		cell.findViewById(R.id.iv_edit_delete).performClick();
		assertNull(DBFavoriteUtil.getFolloerForId(gone.getId()));
		assertEquals(1, grid.getAdapter().getCount());
		home.findViewById(R.id.bt_edit).performClick();
		cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(kept.getUser().getName(), ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
		// Only one cell remains, so position 0 is kept.
		grid.performItemClick(cell, 0, 0);
		Intent videos = next(home, ActivityUserVideos.class);
		assertEquals(kept.getId(), ((User) videos.getParcelableExtra("user")).getId());
	}

	/** A user gone from the site is asked for once; in multi-select a ticked cell stays ticked and delete removes it once. */
	@Test
	public void goneUserAndMultiSelectDelete() {
		follow("100101", "老周", null);
		// 100999 is a user with no record in the data, which the screen must cope with.
		follow("100999", "无名", null);
		// All AsyncTask work goes to a paused executor, so nothing runs until runAll drains it.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityPersonHome home = open(ActivityPersonHome.class, new Intent());
		// Each round runs the queued tasks and lets the main looper deliver their results, which
		// may queue more. Stopping after at most three rounds and then asserting an empty queue
		// shows that the unknown user is not requested over and over.
		for (int i = 0; i < 3 && background.runAll() > 0; i++)
			idleFor(0);
		assertEquals(0, background.runAll());
		GridView grid = (GridView) home.findViewById(R.id.gv_jieshuos);
		// kept is read before any delete, at position 1, so cell 0 is the one ticked.
		Follower kept = (Follower) grid.getAdapter().getItem(1);
		// Showing ll_menu directly puts the screen in multi-select without pressing a button.
		home.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_checked).performClick();
		// A freshly built view of cell 0 still shows the tick, so the checked state lives in the
		// adapter and not in the clicked view.
		assertTrue(((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_checked)).isChecked());
		home.findViewById(R.id.bt_delete).performClick();
		// One cell left, and it is kept, so the ticked cell was deleted exactly once and nothing
		// else went.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(kept.getId(), ((Follower) grid.getAdapter().getItem(0)).getId());
	}

	/** Alarms at 8, 12 and 20 o'clock as set, none when receiving is off. */
	@Test
	public void updateAlarmsFollowSettings() {
		// receive switches alarms on as a whole; eight, twelve and twenty switch on each hour.
		for (String key : new String[] { "receive", "eight", "twelve", "twenty" })
			WorkInfo.put(key, true);
		// alarmHours restarts the service on every call, so each assertion sees the schedule made
		// from the current settings.
		assertEquals(new HashSet<>(Arrays.asList(8, 12, 20)), alarmHours());
		WorkInfo.put("twelve", false);
		assertEquals(new HashSet<>(Arrays.asList(8, 20)), alarmHours());
		WorkInfo.put("receive", false);
		// With receive false no alarm is set, although eight and twenty are still true here.
		assertEquals(Collections.emptySet(), alarmHours());
	}

	/** A followed author's newer video → marked, notified; the notification opens the subscriptions. */
	@Test
	public void newVideoNotifiesAndOpensSubscriptions() throws Exception {
		WorkInfo.put("receive", true);
		// 100101 is back-dated so the data file's videos are newer than its last check; 100102 has
		// no date and must get no update mark.
		follow("100101", "老周", "2013-01-01 00:00:00");
		follow("100102", "阿青", null);
		Robolectric.buildService(CheckUpdateService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The check runs in the background, so waitFor polls until exactly one notification has
		// been posted.
		assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
		assertTrue(DBFavoriteUtil.getFolloerForId("100101").isHasUpdate());
		assertFalse(DBFavoriteUtil.getFolloerForId("100102").isHasUpdate());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The PendingIntent's saved Intent is opened directly as the subscriptions screen, as a
		// tap would do.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivityPersonHome.class.getName(), intent.getComponent().getClassName());
		ActivityPersonHome home = open(ActivityPersonHome.class, intent);
		GridView grid = (GridView) home.findViewById(R.id.gv_jieshuos);
		// Only the updated follower's cell shows iv_has_update, and every other cell must be GONE,
		// not just INVISIBLE.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			assertEquals(((Follower) grid.getAdapter().getItem(i)).getId().equals("100101") ? View.VISIBLE : View.GONE,
					grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_has_update).getVisibility());
	}

	/** A later check that finds nothing new posts no notification, even after an earlier one did. */
	@Test
	public void checkWithoutNewsDoesNotNotifyAgain() {
		WorkInfo.put("receive", true);
		follow("100101", "老周", "2013-01-01 00:00:00");
		// Tasks go to a paused executor so that each check can be run to its end before
		// notifications are counted.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ServiceController<CheckUpdateService> service = Robolectric.buildService(CheckUpdateService.class).create();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		service.startCommand(0, 1);
		// Drains until a round runs nothing, letting the main looper run between rounds.
		while (background.runAll() > 0)
			idleFor(0);
		assertEquals(1, shadowOf(nm).size());
		// Clearing the first notification means a zero count can only show that the second check,
		// start id 2, posted nothing.
		nm.cancelAll();
		service.startCommand(0, 2);
		while (background.runAll() > 0)
			idleFor(0);
		assertEquals(0, shadowOf(nm).size());
	}

	/** The connectivity receiver resumes the download queue on Wi-Fi and stops it otherwise. */
	@Test
	public void connectivityResumesOnWifiStopsOtherwise() throws Exception {
		Video v = new Video();
		// The video needs only an id and a title; the download row is then found by type 4 and
		// that id.
		v.createFromJSON(new JSONObject().put("id", "XM100001").put("title", "t"));
		VideoDInfo d = new VideoDInfo();
		d.setVideo(v);
		d.setVideo_id(v.getId());
		d.setVideo_content(v.getContent());
		d.setType(4);
		DBDownloadUtil.createIfNotExists(d);
		// A task waiting on gate is put on TaskQue's private worker executor first and occupies it
		// until gate is counted down.
		CountDownLatch gate = new CountDownLatch(1);
		ExecutorService worker = (ExecutorService) field(TaskQue.getQue(app), "worker");
		worker.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		// On Wi-Fi the receiver moves the row to state 2 and starts FollowerUpdateService.
		receive(true);
		assertEquals(2, DBDownloadUtil.getVideoDInfo(4, "XM100001").getState());
		assertEquals(FollowerUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Off Wi-Fi the same row goes back to state 1.
		receive(false);
		assertEquals(1, DBDownloadUtil.getVideoDInfo(4, "XM100001").getState());
		// Opening the gate frees the worker; after another Wi-Fi change the row is expected to
		// reach state 3.
		gate.countDown();
		receive(true);
		assertTrue(waitFor(() -> DBDownloadUtil.getVideoDInfo(4, "XM100001").getState() == 3));
	}

	private ActivityDotA homeTab(int tab) {
		// Opens a fresh home and moves its action bar to the given tab index.
		ActivityDotA home = open(ActivityDotA.class, new Intent());
		home.getSupportActionBar().setSelectedNavigationItem(tab);
		return home;
	}

	/** A view of the home's pager pages (the side menus hold views with the same ids). */
	private static View page(Activity home, int id) {
		// The pager is found by the id "VP".hashCode(); the wait covers pages whose views appear
		// only after a tab switch.
		ViewGroup pager = (ViewGroup) home.findViewById("VP".hashCode());
		assertTrue(waitFor(() -> pager.findViewById(id) != null));
		return pager.findViewById(id);
	}

	private static Intent next(Activity from, Class<? extends Activity> expected) {
		// Waits until the activity has started something, then hands over to started with the
		// expected class.
		assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		return started(from, expected);
	}

	/** The titles the activity's video list shows, sorted. */
	private static List<String> shown(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lv_videos);
		List<String> titles = new ArrayList<>();
		// Each row is built afresh from the adapter, so titles of rows not on screen are included
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		// Sorting makes the list comparable with titles(), which also sorts.
		Collections.sort(titles);
		return titles;
	}

	/** The data file's titles of a user's uploads (or favourites), sorted. */
	private static List<String> titles(String user, boolean favourites) throws Exception {
		// Reads the data file relative to the working directory on every call.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/api-data.json")), StandardCharsets.UTF_8));
		JSONArray videos = data.getJSONArray("videos"), users = data.getJSONArray("users");
		Set<String> ids = new HashSet<>();
		// For favourites, gathers the favs ids of the matching user; for uploads the set stays
		// empty and unused.
		for (int i = 0; i < users.length(); i++)
			if (favourites && users.getJSONObject(i).getString("id").equals(user))
				for (int j = 0; j < users.getJSONObject(i).getJSONArray("favs").length(); j++)
					ids.add(users.getJSONObject(i).getJSONArray("favs").getString(j));
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < videos.length(); i++) {
			JSONObject v = videos.getJSONObject(i);
			// Uploads match on a video's user field, favourites on membership in the id set.
			if (favourites ? ids.contains(v.getString("id")) : v.getString("user").equals(user))
				titles.add(v.getString("title"));
		}
		// An empty expectation would let an empty screen pass, so it fails here instead.
		assertFalse(titles.isEmpty());
		Collections.sort(titles);
		return titles;
	}

	/** Follows the user as the videos screen does, optionally back-dating the last check. */
	private static void follow(String id, String name, String lastPublished) {
		User u = new User();
		u.setId(id);
		u.setName(name);
		// The test fails at once if the follower write is refused.
		assertTrue(DBFavoriteUtil.createFollowOrUpdate(u));
		if (lastPublished != null) {
			Follower f = DBFavoriteUtil.getFolloerForId(id);
			// Re-reads the stored follower and overwrites last_published, so the next update check
			// compares videos against that date.
			f.setLast_published(lastPublished);
			assertTrue(DBFavoriteUtil.createOrUpdate(f));
		}
	}

	/** Starts the update service anew and returns the hours of its daily alarms. */
	private Set<Integer> alarmHours() {
		Robolectric.buildService(FollowerUpdateService.class).create().startCommand(0, 1);
		return scheduledAlarmHours();
	}

	/** Sends the connectivity change for Wi-Fi, or for a mobile network with Wi-Fi down. */
	private void receive(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Wi-Fi entry is set CONNECTED or DISCONNECTED to match, so with a mobile network
		// active the receiver sees Wi-Fi down.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		network(wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
		// The receiver is called directly rather than through a broadcast, so the row's state
		// change can be asserted right after this call.
		new FollowerUpdateService.MyReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only in the object's own class, not in its superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
