/*
 * Drives the video screen and the screens it opens: playing and quality switching, full screen and
 * saved play history, the comment, detail, related and playlist tabs, logging in and favourites.
 * Each test fetches its video through a real VideosShow request. It opens VideoDetailActivity with
 * the same bundle the lists pass, and waits for the comments tab before acting. Time-based checks
 * move Robolectric's clock with idleFor. For that reason positions are compared with near instead
 * of exactly. Private fields of the activity are read by reflection to reach the media controller
 * and the play state.
 */
package cn.kd.dota;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dratalin.BaseSearchesResult;
import cn.dratalin.UserInfo;
import cn.dratalin.bean.History;
import cn.dratalin.bean.User;
import cn.dratalin.bean.Video;
import cn.dratalin.playlists.PlayListsVideos;
import cn.dratalin.task.SearchUtil;
import cn.dratalin.videos.VideosShow;
import cn.dratalin.videos.VideosShowResult;
import cn.kd.dota.app.ActivityUserVideos;
import cn.kd.dota.app.activity.Oauth2Activity;
import cn.kd.dota.app.activity.VideoDetailActivity;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBCommonHelp;
import cn.kd.dota.db.DBFavoriteUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.OnPlayListener;
import io.vov.vitamio.widget.VHMediaController;
import io.vov.vitamio.widget.VHVideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoJobsTest extends AppTestBase {
	/**
	 * The stream address prefix for XM100001; the stream type path follows it.
	 */
	private static final String M3U8 = ApiStandIn.BASE + "/player/getM3U8/vid/XM100001/type/";

	@Test // play starts the player on the stored quality; a quality switch keeps the position and is remembered
	public void playAndSwitchQuality() throws Exception {
		VideoDetailActivity a = screen("XM100001");
		VHVideoView player = play(a);
		assertEquals(View.GONE, a.findViewById(R.id.rl_preview).getVisibility());
		// The first play uses the stored quality, which starts as flv.
		assertTrue(player.getVideoURI().toString().startsWith(M3U8 + "flv/ts/"));
		// Moving the clock 30 seconds puts the play position near 30000 ms.
		idleFor(30000);
		VHMediaController controller = (VHMediaController) field(a, "mVitamioController");
		// Choosing MP4HD loads the mp4 stream at the same position and stores play_type 1, so the
		// next screen starts in mp4.
		controller.chooseDefinition(OnPlayListener.Type.MP4HD);
		assertTrue(player.getVideoURI().toString().startsWith(M3U8 + "mp4/ts/"));
		near(30000, player.getCurrentPosition());
		assertTrue(waitFor(player::isPlaying));
		assertEquals(View.GONE, a.findViewById(R.id.fl_load).getVisibility());
		assertEquals(1, WorkInfo.getInt("play_type"));
		for (boolean paused : new boolean[] { false, true }) { // buffering resumes play only where it had stopped it
			if (paused)
				player.pause();
			a.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
			a.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			assertEquals(!paused, player.isPlaying());
		}
		assertTrue(play(screen("XM100001")).getVideoURI().toString().startsWith(M3U8 + "mp4/ts/"));
	}

	@Test // full screen, back to the small player, back saves the history, the next play resumes from it
	public void fullScreenBackHistoryResume() throws Exception {
		VideoDetailActivity a = screen("XM100001");
		play(a);
		idleFor(65000);
		((VHMediaController) field(a, "mVitamioController")).toggleFullScreen();
		assertEquals(View.GONE, a.findViewById(R.id.fl_content).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// The first back only leaves full screen; no history is saved yet.
		a.onBackPressed();
		assertTrue(a.isSmallPlay());
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_content).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertNull(DBFavoriteUtil.getHistoryByVideo(video("XM100001")));
		// The second back finishes the screen and saves the position reached, near 65000 ms.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		History h = DBFavoriteUtil.getHistoryByVideo(video("XM100001"));
		near(65000, h.getLast_position());
		VideoDetailActivity b = screen("XM100001");
		VHVideoView player = play(b);
		// 65000 ms is 1 minute 5 seconds, shown as "01:05", and play starts from the saved
		// position.
		assertEquals("继续从 01:05 处开始播放", ((TextView) b.findViewById(R.id.tv_toast)).getText().toString());
		near(h.getLast_position(), player.getCurrentPosition());
	}

	@Test // a video that the site doesn't know gets no play: the screen shows its error
	public void playUnknownVideo() throws Exception {
		Video v = new Video();
		// The known video's JSON with the id swapped for one the server does not know.
		v.createFromJSON(new JSONObject(video("XM100001").getContent()).put("id", "XM999999"));
		VideoDetailActivity a = open(v);
		a.findViewById(R.id.iv_play).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("视频播放失败")));
		// The private state field is read by reflection after the failed play.
		assertEquals(-2, field(a, "state"));
		assertFalse(((VHVideoView) a.findViewById(R.id.vvv_play)).isPlaying());
	}

	@Test // after 刷新 the comments start again from the first page and page on to the last
	public void commentsRefresh() {
		ListView comments = screen("XM100001").findViewById(R.id.lv_tab_comments);
		// Selecting near the end loads the second page, making 25 comments, 20 plus 5.
		comments.setSelection(comments.getCount() - 2);
		assertTrue(waitFor(() -> rows(comments, R.id.tv_content).size() == 25));
		// The refresh button sits in row 0 of the list; after it only the first page of 20 is
		// shown.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.iv_update).performClick();
		assertTrue(waitFor(() -> rows(comments, R.id.tv_content).size() == 20));
		// A drag back to the top before paging again, so the next selection is a fresh scroll to
		// the end.
		swipe(comments, 10, comments.getHeight() - 10, 10, 10);
		comments.setSelection(comments.getCount() - 2);
		assertTrue(waitFor(() -> rows(comments, R.id.tv_content).size() == 25));
	}

	@Test // detail, comments with a second page, related opens that video, a playlist opens its videos
	public void tabs() throws Exception {
		VideoDetailActivity a = screen("XM100001");
		ListView comments = a.findViewById(R.id.lv_tab_comments);
		// The first page holds 20 comments.
		assertEquals(20, rows(comments, R.id.tv_content).size());
		comments.setSelection(comments.getCount() - 2);
		assertTrue(waitFor(() -> rows(comments, R.id.tv_content).size() == 25));
		// Row 0 carries the total comment count.
		assertEquals("共25条评论", text(comments, 0, R.id.tv_total_comments));
		a.findViewById(R.id.rb_detail).performClick();
		assertTrue(waitFor(() -> "DotA 老周解说 影魔 中路 单杀".equals(text(a, R.id.tv_title))));
		assertEquals("老周", text(a, R.id.tv_author));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_tab_detail).getVisibility());

		a.findViewById(R.id.rb_relative).performClick();
		ListView related = a.findViewById(R.id.lv_tab_relatives);
		assertTrue(waitFor(() -> rows(related, R.id.tv_title).size() > 0));
		// Position 1 is the first related video, so the started screen must carry the title of the
		// first row.
		click(related, 1);
		Intent again = started(a, VideoDetailActivity.class);
		Video next = again.getParcelableExtra("video");
		assertEquals(rows(related, R.id.tv_title).get(0), next.getTitle());
		// The new screen gets the related video's author as its "user" extra.
		assertEquals(next.getUser().getId(), ((User) again.getParcelableExtra("user")).getId());
		assertNotEquals("XM100001", next.getId());

		a.findViewById(R.id.rb_hd).performClick();
		ListView playlists = a.findViewById(R.id.lv_tab_playlist);
		// Two playlists are listed for the author.
		assertTrue(waitFor(() -> rows(playlists, R.id.tv_name).size() == 2));
		assertEquals("老周 全部视频", rows(playlists, R.id.tv_name).get(0));
		click(playlists, 1);
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent videos = started(a, ActivityUserVideos.class);
		assertEquals("老周 全部视频", videos.getStringExtra("title"));
		assertEquals("3001", ((PlayListsVideos) videos.getSerializableExtra("message")).getPlaylist_id());
		// The playlist screen is given its first page of five videos already fetched, as "result".
		assertEquals(5, ((BaseSearchesResult) videos.getParcelableExtra("result")).getVideos().size());
	}

	@Test // with no reply a tab offers 重新加载, which asks again; a reply after leaving the screen is dropped
	public void noReplyAndLeaving() throws Exception {
		Video v = video("XM100001");
		// Cleared in finally too, so a failed assertion cannot leave the property set for later
		// tests.
		System.setProperty("api.offline", "true");
		try {
			VideoDetailActivity a = open(v);
			for (int tab : new int[] { R.id.rb_comment, R.id.rb_detail, R.id.rb_relative, R.id.rb_hd }) {
				a.findViewById(tab).performClick();
				// Each tab in turn shows the no-network view.
				assertTrue(waitFor(() -> a.findViewById(R.id.ll_tab_net).getVisibility() == View.VISIBLE));
			}
			System.clearProperty("api.offline");
			// The reload button asks again for the tab shown last, the playlists.
			a.findViewById(R.id.bt_refresh).performClick();
			assertTrue(waitFor(() -> a.findViewById(R.id.lv_tab_playlist).getVisibility() == View.VISIBLE));
			assertEquals(View.GONE, a.findViewById(R.id.ll_tab_net).getVisibility());
		} finally {
			System.clearProperty("api.offline");
		}
		// The paused executor holds AsyncTasks until runAll, so the test decides when replies
		// arrive.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, intent(v)).setup();
		c.get().findViewById(R.id.rb_hd).performClick();
		// runAll returns how many tasks ran; the loop idles the main looper until a round runs
		// none, so the playlists tab is fully loaded.
		while (background.runAll() > 0)
			idleFor(0);
		// The click queues the playlist fetch, and the screen is destroyed before it runs.
		click(c.get().findViewById(R.id.lv_tab_playlist), 1);
		c.pause().stop().destroy();
		// The late reply then starts no screen and leaves its dialog closed.
		background.runAll();
		idleFor(0);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test // a playlist's videos page on from the page they opened with; a first load that fails closes its dialog
	public void playlistVideosPageOn() throws Exception {
		PlayListsVideos m = new PlayListsVideos();
		m.setPlaylist_id("3001");
		// Two videos per page, so a second page makes four rows.
		m.setCount(2);
		Intent i = new Intent().putExtra("message", (Parcelable) m).putExtra("title", "t");
		PullToRefreshListView ptr = (PullToRefreshListView) open(ActivityUserVideos.class, new Intent(i)
				.putExtra("result", (Parcelable) SearchUtil.requestGetConnection(m, new BaseSearchesResult()))).findViewById(R.id.lv_contents);
		assertTrue(waitFor(() -> ptr.getRefreshableView().getChildCount() > 0));
		// An idle scroll state at the end asks for the next page.
		ptr.onScrollStateChanged(ptr.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> rows(ptr.getRefreshableView(), R.id.tv_name).size() == 4));
		// Playlist 3999 is unknown to the server; opened without a fetched result, the screen
		// loads, toasts "播单不存在" and closes its dialog.
		m.setPlaylist_id("3999");
		open(ActivityUserVideos.class, i);
		assertTrue(waitFor(() -> ShadowToast.showedToast("播单不存在")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test // commenting asks for login first; logged in, empty text is refused and a comment is posted and listed
	public void comment() throws Exception {
		VideoDetailActivity a = screen("XM100002");
		ListView comments = a.findViewById(R.id.lv_tab_comments);
		// Row 0 is the comment action; with no user logged in it shows a login dialog whose
		// positive button starts Oauth2Activity.
		click(comments, 0);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		started(a, Oauth2Activity.class);
		assertEquals(View.GONE, a.findViewById(R.id.ll_comment_edit).getVisibility());

		// Setting the user and token directly counts as logged in for the screen.
		UserInfo.user = new User();
		UserInfo.user.setId("100900");
		UserInfo.ACCESS_TOKEN = "TOKEN100900";
		// Clicking a comment row fills the box with a reply quoting that comment.
		click(comments, 1);
		EditText edit = a.findViewById(R.id.et_comment_edit);
		assertEquals("//@未知:路过看看", edit.getText().toString());
		click(comments, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_comment_edit).getVisibility());
		// Confirming an empty box sets an error on the edit box and posts nothing.
		a.findViewById(R.id.iv_comment_confim).performClick();
		assertEquals("评论不能为空", String.valueOf(edit.getError()));
		// nanoTime makes the text unique, so the list check finds this comment and no earlier one.
		String content = "好看 " + System.nanoTime();
		edit.setText(content);
		a.findViewById(R.id.iv_comment_confim).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ll_comment_edit).getVisibility());
		assertTrue(waitFor(() -> "评论成功，可能需要过几分钟才可以看到您的评论".equals(ShadowToast.getTextOfLatestToast())));
		// Refreshing reloads from the first page, where the new comment is listed.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.iv_update).performClick();
		assertTrue(waitFor(() -> rows(comments, R.id.tv_content).contains(content)));
	}

	@Test // the authorize redirect's token is stored, my-info is asked for, the user is saved and greeted
	public void login() throws Exception {
		Oauth2Activity a = Robolectric.buildActivity(Oauth2Activity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.wv);
		// The authorize address the web view loaded, with login fields appended; redirects are not
		// followed so the Location header can be read.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()
				+ "&username=tester&password=secret").openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String location = c.getHeaderField("Location");
		// The regex keeps the text between "access_token=" and the next "&".
		String token = location.replaceAll(".*access_token=([^&]*)&.*", "$1");
		assertTrue(location.startsWith("http://redirect.example/login#access_token=T100900"));
		// The web client takes over the redirect and loads it itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location));
		assertEquals(location, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageStarted(web, location, null);
		// Finishing the redirect page stores the token, asks for the user's info, saves the user
		// and toasts a greeting.
		shadowOf(web).getWebViewClient().onPageFinished(web, location);
		assertEquals(token, WorkInfo.getString("access_token"));
		assertEquals(token, UserInfo.ACCESS_TOKEN);
		assertTrue(waitFor(() -> UserInfo.user != null));
		assertEquals("100900", UserInfo.user.getId());
		assertEquals("tester", DBCommonHelp.getUserForId("100900").getName());
		assertEquals("100900", WorkInfo.getString("user_id"));
		assertEquals("tester 您好！", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(a::isFinishing));
		// No log message may contain the token.
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.msg, l.msg.contains(token));
	}

	@Test // a screen restored once shows, when restored again, the comment typed in between
	public void restoredTwiceKeepsLatestComment() {
		// Built from the intent of a fully loaded screen, so the recreated screen receives the
		// same video bundle.
		ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, screen("XM100001").getIntent()).setup();
		c.recreate();
		((EditText) c.get().findViewById(R.id.et_comment_edit)).setText("好看");
		c.recreate();
		assertEquals("好看", ((EditText) c.get().findViewById(R.id.et_comment_edit)).getText().toString());
	}

	@Test // the favourite toggle stores and removes the video's favourite and shows the state
	public void favourite() throws Exception {
		TextView fav = screen("XM100003").findViewById(R.id.favorite_controller);
		assertEquals("收藏", fav.getText().toString());
		fav.performClick();
		assertEquals("已收藏", fav.getText().toString());
		// The favourite is stored under the video id and read back on a fresh screen.
		assertEquals("XM100003", DBFavoriteUtil.getFavoriteForId("XM100003").getVideo().getId());
		assertEquals("已收藏", ((TextView) screen("XM100003").findViewById(R.id.favorite_controller)).getText().toString());
		fav.performClick();
		assertEquals("收藏", fav.getText().toString());
		assertNull(DBFavoriteUtil.getFavoriteForId("XM100003"));
	}

	/** The video as a list row gives it (with its author), fetched from the stand-in. */
	private static Video video(String id) {
		VideosShow m = new VideosShow();
		m.setClient_id(UserInfo.CLIENT_ID);
		m.setVideo_id(id);
		// ext is set to an empty string so the request carries that parameter with no value.
		m.setExt("");
		return ((VideosShowResult) SearchUtil.requestGetConnection(m, new VideosShowResult())).getVideo();
	}

	/** The video screen as the lists open it, once its first tab (comments) has loaded. */
	private VideoDetailActivity screen(String id) {
		VideoDetailActivity a = open(video(id));
		// The comments tab is the first shown, so its list becoming visible marks the first load
		// as done.
		assertTrue(waitFor(() -> a.findViewById(R.id.lv_tab_comments).getVisibility() == View.VISIBLE));
		return a;
	}

	private VideoDetailActivity open(Video v) {
		return open(VideoDetailActivity.class, intent(v));
	}

	private Intent intent(Video v) {
		// The same keys the lists pass: the video, its author and a list position of 0.
		Bundle b = new Bundle();
		b.putParcelable("video", v);
		b.putParcelable("user", v.getUser());
		b.putInt("position", 0);
		return new Intent(app, VideoDetailActivity.class).putExtras(b);
	}

	private static VHVideoView play(VideoDetailActivity a) {
		VHVideoView player = a.findViewById(R.id.vvv_play);
		a.findViewById(R.id.iv_play).performClick();
		// Returns only once the player reports it is playing.
		assertTrue(waitFor(player::isPlaying));
		return player;
	}

	/** The texts of one view in each row (headers and footers left out). */
	private static List<String> rows(ListView list, int id) {
		List<String> r = new ArrayList<String>();
		// Unlike the search test's helper, this one assumes the adapter is set.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			r.add(text(list, i, id));
		return r;
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String text(VideoDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(ListView list, int position) {
		// The real row view is passed and the main looper is idled, so the click's effects have
		// run when this returns.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Within the few milliseconds that the looper's frames move the clock. */
	private static void near(long expected, long actual) {
		// For example, 30000 accepts 30000 up to 30499.
		assertTrue(expected + " ~ " + actual, actual >= expected && actual < expected + 500);
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared on the object's own class, not on its
		// superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
