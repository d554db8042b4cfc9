package cn.kd.dota;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dratalin.bean.Path;
import cn.dratalin.bean.Video;
import cn.kd.dota.app.ActivityPersonHome;
import cn.kd.dota.app.activity.ActivityDownload;
import cn.kd.dota.app.activity.ActivityVideoPlay;
import cn.kd.dota.app.activity.ActiviyPlayInDownloading;
import cn.kd.dota.app.activity.SystemSettingActivity;
import cn.kd.dota.app.activity.VideoDetailActivity;
import cn.kd.dota.db.DBDownloadUtil;
import cn.kd.dota.download.TaskQue;
import cn.kd.dota.download.VideoDInfo;
import cn.kd.dota.util.FileUtil;
import cn.kerwin.common.view.ToastShow;
import io.vov.vitamio.widget.VHVideoView;

import com.actionbarsherlock.app.ActionBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadJobsTest extends AppTestBase {
	/**
	 * The data file is parsed once and kept for the whole run, so every test reads the same
	 * entries.
	 */
	private static JSONObject data;

	/** The video screen's three buttons queue types 4, 1, 7; each ends with all segments on disk and state 3. */
	@Test
	public void videoScreenDownloadsThreeQualities() throws Exception {
		Video v = video("XM100004");
		VideoDetailActivity a = open(VideoDetailActivity.class,
				new Intent(app, VideoDetailActivity.class).putExtra("video", (Parcelable) v).putExtra("user", (Parcelable) v.getUser()));
		// The three buttons are clicked at once, and the queue must finish all three tasks without
		// losing any.
		for (int b : new int[] { R.id.btn_down_norm, R.id.btn_down_high, R.id.btn_down_super })
			a.findViewById(b).performClick();
		assertTrue(waitFor(() -> DBDownloadUtil.getAllDownloaded().size() == 3));
		TreeSet<Integer> types = new TreeSet<Integer>();
		for (VideoDInfo t : DBDownloadUtil.getAllDownloaded()) {
			types.add(t.getType());
			assertOnDisk(t);
		}
		// TreeSet sorts the types, so the check does not depend on the order in which the tasks
		// finished.
		assertEquals("[1, 4, 7]", types.toString());
	}

	/** The downloads screen shows a stopped task's progress, pauses and resumes it, lists it as done and deletes it. */
	@Test
	public void downloadsScreenShowsProgressPausesResumesAndDeletes() throws Exception {
		VideoDInfo t = downloaded("XM100005", 4);
		long[] s = sizes(t);
		// Cutting segment 3 to 1000 bytes leaves the task unfinished, so starting it must resume
		// from there.
		new RandomAccessFile(seg(t, 3), "rw").setLength(1000);
		TaskQue que = TaskQue.getQue(app);
		// Holding the queue's lock makes the worker block when it reaches save. The queue is
		// destroyed while the worker waits, so the task stays in its queued, unfinished state.
		synchronized (que) {
			que.start(t);
			assertTrue(waitFor(DownloadJobsTest::workerWaits));
			que.destroy();
		}
		ActivityDownload a = open(ActivityDownload.class, new Intent());
		ListView ing = (ListView) a.findViewById(R.id.lv_downloading_videos), ed = (ListView) a.findViewById(R.id.lv_downloaded_videos);
		View row = row(ing);
		// Segments 1 and 2 are complete and segment 3 holds 1000 bytes. For example, with sizes
		// 10000, 10000 and 10000, done is 21000 of 30000, and the bar shows 21000 * 1000 / 30000 =
		// 700.
		long done = s[0] + s[1] + 1000, total = s[0] + s[1] + s[2];
		assertEquals("排队中", text(row, R.id.tv_state));
		assertEquals(FileUtil.showFileSize(done) + "/" + FileUtil.showFileSize(total), text(row, R.id.tv_progress));
		assertEquals(done * 1000 / total, ((ProgressBar) row.findViewById(R.id.pb_download)).getProgress());
		// more is on disk than the screen's copy of the task says: the pause stores the running task's progress
		new RandomAccessFile(seg(t, 3), "rw").setLength(2000);
		synchronized (que) {
			row.findViewById(R.id.iv_download_state).performClick();
			idleFor(1000);
			// row() builds a fresh view from the adapter, so it is called again to see the state
			// after the click.
			assertEquals("下载中", text(row = row(ing), R.id.tv_state));
			assertTrue(waitFor(DownloadJobsTest::workerWaits));
			row.findViewById(R.id.iv_download_state).performClick();
			idleFor(1000);
			assertEquals("已暂停", text(row = row(ing), R.id.tv_state));
			// A pause stores state 0 and the size found on disk, done + 1000, so the 2000-byte
			// segment 3 is counted.
			assertEquals(0, stored(t).getState());
			assertEquals(done + 1000, stored(t).getDownload_size());
			assertEquals(FileUtil.showFileSize(done + 1000) + "/" + FileUtil.showFileSize(total), text(row, R.id.tv_progress));
		}
		row.findViewById(R.id.iv_download_state).performClick();
		// The resume runs without the lock. Each check first moves the looper a second so the
		// screen can refresh its lists.
		assertTrue(waitFor(() -> {
			idleFor(1000);
			// The adapter counts two rows beyond the tasks, so 3 here means one finished task;
			// after the delete, 2 means none.
			return ed.getAdapter().getCount() == 3;
		}));
		assertOnDisk(t);
		// Two rows with no task left in the downloading list.
		assertEquals(2, ing.getAdapter().getCount());
		assertEquals(FileUtil.showFileSize(total), text(row(ed), R.id.tv_progress));
		ed.getOnItemLongClickListener().onItemLongClick(ed, row(ed), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(1000);
		assertEquals(2, ed.getAdapter().getCount());
		assertEquals(0, DBDownloadUtil.getAllDownloaded().size());
		// Deleting the task also removes its folder, the parent of segment 1.
		assertFalse(seg(t, 1).getParentFile().exists());
	}

	/** A finished download without an author is listed; closing the screen stops its free-space timer. */
	@Test
	public void authorlessDoneIsListedAndTimerStopsOnClose() throws Exception {
		VideoDInfo t = task("XM100008", 4);
		JSONObject content = new JSONObject(t.getVideo_content());
		// With user removed from the stored content, the video is rebuilt without an author, and
		// both lists must show an empty author text.
		content.remove("user");
		t.setVideo_content(content.toString());
		t.setState(3);
		DBDownloadUtil.update(t);
		ActivityController<ActivityDownload> c = Robolectric.buildActivity(ActivityDownload.class, new Intent()).setup();
		assertEquals("", text(row((ListView) c.get().findViewById(R.id.lv_downloaded_videos)), R.id.tv_author));
		ActivityPersonHome home = open(ActivityPersonHome.class, new Intent());
		// Tab 2 is the downloads list. idleFor(0) runs the posted fragment change before the
		// fragment is looked up.
		home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(2));
		idleFor(0);
		assertEquals("", text(row((ListView) home.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()
				.findViewById(R.id.lv_downloading_videos)), R.id.tv_author));
		ActivityDownload screen = c.get();
		// The activity is kept before destroy so its timer field can still be read afterwards.
		c.pause().stop().destroy();
		assertTimerCancelled(screen);
	}

	/** A downloaded row plays its segments in order; edit deletes the row; a downloading row plays only complete segments. */
	@Test
	public void playsDownloadedAndWhileDownloading() throws Exception {
		VideoDInfo t = downloaded("XM100006", 1);
		ActivityPersonHome home = open(ActivityPersonHome.class, new Intent());
		ActionBar ab = home.getSupportActionBar();
		ab.selectTab(ab.getTabAt(2));
		idleFor(0);
		ListView lv = home.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()
				.findViewById(R.id.lv_downloading_videos);
		// Clicking a finished task must start the player with one path for each of its three
		// segments.
		lv.performItemClick(row(lv), 0, 0);
		Intent i = started(home, ActivityVideoPlay.class);
		ArrayList<Path> paths = i.getParcelableArrayListExtra("paths");
		assertEquals(3, paths.size());
		ActivityVideoPlay play = open(ActivityVideoPlay.class, i);
		// Each pass checks that segment n is loaded and playing, then completes it. After the
		// third, the player must finish itself.
		for (int n = 1; n <= 3; n++) {
			idleFor(0);
			assertEquals(seg(t, n).getPath(), player(play).getVideoURI().getPath());
			assertTrue(waitFor(player(play)::isPlaying));
			player(play).complete();
		}
		assertTrue(play.isFinishing());
		idleFor(1000);
		// Edit mode shows the delete icon. Confirming the dialog removes the row, the stored task
		// and its folder.
		home.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.bt_edit).performClick();
		row(lv).findViewById(R.id.iv_edit_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(1000);
		assertEquals(0, lv.getAdapter().getCount());
		assertNull(stored(t));
		assertFalse(seg(t, 1).getParentFile().exists());
		VideoDInfo big = downloaded("XM100048", 4);
		// Segment 3 is cut to 5000 bytes and the task is paused, so playing while downloading may
		// only reach segments 1 and 2.
		new RandomAccessFile(seg(big, 3), "rw").setLength(5000);
		TaskQue.getQue(app).pause(big);
		ActivityDownload d = open(ActivityDownload.class, new Intent());
		ListView ing = (ListView) d.findViewById(R.id.lv_downloading_videos);
		ing.performItemClick(row(ing), ing.getHeaderViewsCount(), 0);
		ActivityVideoPlay live = open(ActiviyPlayInDownloading.class, started(d, ActiviyPlayInDownloading.class));
		for (int n = 1; n <= 2; n++) {
			idleFor(0);
			assertEquals(seg(big, n).getPath(), player(live).getVideoURI().getPath());
			player(live).complete();
		}
		// Three more seconds leave the player on segment 2, because segment 3 is still incomplete.
		idleFor(3000);
		assertEquals(seg(big, 2).getPath(), player(live).getVideoURI().getPath());
		// Once restarted, segment 3 completes, the player must move on to it, and the task must
		// then reach state 3.
		TaskQue.getQue(app).start(stored(big));
		assertTrue(waitFor(() -> {
			idleFor(1000);
			return seg(big, 3).getPath().equals(player(live).getVideoURI().getPath());
		}) && waitFor(() -> stored(big).getState() == 3));
		assertOnDisk(big);
	}

	/** Leaving the download tabs ends their free-space timers. */
	@Test
	public void leftTabsEndTheirTimers() throws Exception {
		ActivityPersonHome home = open(ActivityPersonHome.class, new Intent());
		ActionBar ab = home.getSupportActionBar();
		// The fragment is kept before switching back to tab 0, so its timer can be checked after
		// it is left.
		for (int tab : new int[] { 1, 2 }) {
			ab.selectTab(ab.getTabAt(tab));
			idleFor(0);
			Fragment f = home.getSupportFragmentManager().findFragmentById(android.R.id.content);
			ab.selectTab(ab.getTabAt(0));
			idleFor(0);
			assertTimerCancelled(f);
		}
	}

	/** Moving the folder in settings takes the downloads along: a partly downloaded task resumes in the new folder. */
	@Test
	public void movedFolderKeepsDownloadsAndResumesThere() throws Exception {
		VideoDInfo t = downloaded("XM100007", 7);
		byte[] last = Files.readAllBytes(seg(t, 3).toPath());
		// Segment 3 is cut to 1000 bytes before the move, so the move must carry a partial file.
		new RandomAccessFile(seg(t, 3), "rw").setLength(1000);
		ToastShow.INIT(app);
		SystemSettingActivity a = open(SystemSettingActivity.class, new Intent());
		a.findViewById(R.id.bt_modify).performClick();
		String dir = new File(Environment.getExternalStorageDirectory(), "Moved").getPath();
		// Answers the folder picker with request code 1 and the new folder, then confirms the move
		// dialog.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1,
				new Intent().putExtra("selected_dir", dir));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "移动完成".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(seg(t, 3).getPath().startsWith(dir));
		// The partial segment keeps its 1000 bytes in the new folder, and resuming must produce
		// the original bytes.
		assertEquals(1000, seg(t, 3).length());
		TaskQue.getQue(a).start(stored(t));
		assertTrue(waitFor(() -> stored(t).getState() == 3));
		assertOnDisk(t);
		assertArrayEquals(last, Files.readAllBytes(seg(t, 3).toPath()));
	}

	/** The screen's free-space timer takes no more tasks. */
	private static void assertTimerCancelled(Object owner) throws Exception {
		Field f = owner.getClass().getDeclaredField("timer");
		f.setAccessible(true);
		Timer timer = (Timer) f.get(owner);
		// java.util.Timer throws IllegalStateException from schedule once it has been cancelled,
		// so a successful schedule fails the test.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	/**
	 * True only when a thread named TaskQue is blocked on a monitor with save as its top frame,
	 * which is where a test holding the queue's lock stops it.
	 */
	private static boolean workerWaits() {
		for (Thread th : Thread.getAllStackTraces().keySet())
			if (th.getName().equals("TaskQue") && th.getState() == Thread.State.BLOCKED
					&& th.getStackTrace()[0].getMethodName().equals("save"))
				return true;
		return false;
	}

	/**
	 * Builds a fresh view for the first row after any headers, so it always reflects the adapter's
	 * current data.
	 */
	private static View row(ListView lv) {
		int first = lv.getHeaderViewsCount();
		return lv.getAdapter().getView(first, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static VHVideoView player(ActivityVideoPlay a) {
		// The player is the first child of the first child of the content view.
		return (VHVideoView) ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
	}

	static JSONObject entry(String id) throws Exception {
		// Reads stubs/server/api-data.json relative to the working directory, once per run.
		if (data == null)
			data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/api-data.json")), "UTF-8"));
		JSONArray a = data.getJSONArray("videos");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("id").equals(id))
				return a.getJSONObject(i);
		// An unknown id gives an empty object, so video() builds a video with an empty title and
		// user id, and sizes() throws.
		return new JSONObject();
	}

	private static Video video(String id) throws Exception {
		JSONObject d = entry(id);
		Video v = new Video();
		// The author's name is always "作者", whatever the entry says; DownloadRulesTest checks it
		// on the rebuilt video.
		v.createFromJSON(new JSONObject().put("id", id).put("title", d.optString("title")).put("duration", d.optInt("duration"))
				.put("user", new JSONObject().put("id", d.optString("user")).put("name", "作者")));
		return v;
	}

	private static long[] sizes(VideoDInfo t) throws Exception {
		// Segment sizes are listed under seg, keyed by type as text. For example, type 4 reads
		// seg["4"], and segment i + 1 must have length s[i].
		JSONArray a = entry(t.getVideo_id()).getJSONObject("seg").getJSONArray(String.valueOf(t.getType()));
		long[] s = new long[a.length()];
		for (int i = 0; i < s.length; i++)
			s[i] = a.getLong(i);
		return s;
	}

	static VideoDInfo task(String id, int type) throws Exception {
		Video v = video(id);
		VideoDInfo t = new VideoDInfo();
		t.setType(type);
		t.setVideo_id(id);
		t.setVideo(v);
		t.setVideo_content(v.getContent());
		// Asking again for the same type and video returns the existing row, so calling this twice
		// gives the same id.
		return DBDownloadUtil.createIfNotExists(t);
	}

	private VideoDInfo downloaded(String id, int type) throws Exception {
		VideoDInfo t = task(id, type);
		TaskQue.getQue(app).add(t);
		// Waits on a fresh read from the database, because the worker updates its own copy of the
		// task and not t.
		assertTrue(waitFor(() -> stored(t).getState() == 3));
		return stored(t);
	}

	static VideoDInfo stored(VideoDInfo t) {
		// Returns null once the task is deleted.
		return DBDownloadUtil.getVideoDInfo(t.getType(), t.getVideo_id());
	}

	static File seg(VideoDInfo t, int i) {
		return new File(FileUtil.getFileDownloadPath(t, i));
	}

	static void assertOnDisk(VideoDInfo t) throws Exception {
		long[] s = sizes(t);
		long total = 0;
		for (int i = 0; i < s.length; i++) {
			assertEquals(s[i], seg(t, i + 1).length());
			total += s[i];
		}
		// No file beyond the last segment may exist, so an extra segment fails the check.
		assertFalse(seg(t, s.length + 1).exists());
		VideoDInfo d = stored(t);
		assertEquals(3, d.getState());
		assertEquals(total, d.getDownload_size());
		assertEquals(total, d.getVideo_size());
	}
}
