/*
 * Checks the download rules below the screens. Tasks are unique per type and video, and the
 * downloading and downloaded lists split by state. A pause takes effect at once, and a restart
 * resumes from the bytes already on disk. Failures mark a task -10 without stopping the queue. A
 * mobile network waits until an activity gets the user's confirmation. Size texts and the download
 * folder come from the setting or external storage. Tasks and their checks come from
 * DownloadJobsTest's helpers, and state is written straight to the database to build each case.
 */
package cn.kd.dota;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Environment;

import cn.dratalin.UserInfo;
import cn.dratalin.bean.Video;
import cn.kd.dota.base.KeyStorage;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBDownloadUtil;
import cn.kd.dota.download.TaskQue;
import cn.kd.dota.download.VideoDInfo;
import cn.kd.dota.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static cn.kd.dota.DownloadJobsTest.assertOnDisk;
import static cn.kd.dota.DownloadJobsTest.entry;
import static cn.kd.dota.DownloadJobsTest.seg;
import static cn.kd.dota.DownloadJobsTest.stored;
import static cn.kd.dota.DownloadJobsTest.task;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DownloadRulesTest extends AppTestBase {

	/** One task per type and video; downloading (by state, then oldest) vs downloaded (state 3); video rebuilt from video_content. */
	@Test
	public void tasksAreUniquePerTypeAndVideoAndSplitByState() throws Exception {
		// Asking a second time for XM100001 with type 4 returns a's row. A different type or a
		// different video gets its own id.
		VideoDInfo a = task("XM100001", 4), c = task("XM100001", 1), d = task("XM100002", 4), e = task("XM100003", 7);
		assertEquals(a.getId(), task("XM100001", 4).getId());
		assertNotEquals(a.getId(), c.getId());
		assertNotEquals(a.getId(), d.getId());
		state(c, 3);
		state(d, 2);
		state(e, 0);
		List<Integer> ing = new ArrayList<Integer>();
		for (VideoDInfo t : DBDownloadUtil.getAllDownloading())
			ing.add(t.getId());
		// The downloading list puts d, at state 2, first and e, at state 0, last. a keeps the
		// state it was created with. c, at state 3, is only in the downloaded list.
		assertEquals(List.of(d.getId(), a.getId(), e.getId()), ing);
		List<VideoDInfo> ed = DBDownloadUtil.getAllDownloaded();
		assertEquals(1, ed.size());
		Video v = ed.get(0).getVideo();
		assertEquals(c.getId(), ed.get(0).getId());
		assertEquals(entry("XM100001").getString("title"), v.getTitle());
		assertEquals("作者", v.getUser().getName());
		// There is no row for type 7 of XM100001, so the lookup returns null.
		assertNull(DBDownloadUtil.getVideoDInfo(7, "XM100001"));
		assertTrue(DBDownloadUtil.delete(a));
		// The second delete finds no row and returns false.
		assertFalse(DBDownloadUtil.delete(a));
	}

	/** A paused task stops at once (state 0, nothing written); a restarted one resumes from the bytes on disk. */
	@Test
	public void pauseStopsAndRestartResumesFromDisk() throws Exception {
		VideoDInfo p = task("XM100008", 7);
		TaskQue que = TaskQue.getQue(app);
		// Adding and pausing while holding the queue's lock keeps the worker from starting p in
		// between. p ends at state 0 with no segment file, while t, queued after it, still
		// finishes.
		synchronized (que) {
			que.add(p);
			que.pause(p);
		}
		VideoDInfo t = task("XM100008", 4);
		que.add(t);
		assertTrue(waitFor(() -> stored(t).getState() == 3));
		assertEquals(0, stored(p).getState());
		assertFalse(seg(p, 1).exists());
		byte[][] before = new byte[3][];
		for (int i = 0; i < 3; i++)
			before[i] = Files.readAllBytes(seg(t, i + 1).toPath());
		// Segment 2 is cut to 777 bytes and segment 3 is removed. The restart must rebuild both to
		// their exact earlier bytes.
		new RandomAccessFile(seg(t, 2), "rw").setLength(777);
		seg(t, 3).delete();
		que.start(stored(t));
		assertTrue(waitFor(() -> stored(t).getState() == 3));
		for (int i = 0; i < 3; i++)
			assertArrayEquals(before[i], Files.readAllBytes(seg(t, i + 1).toPath()));
		assertOnDisk(t);
	}

	/** A video the stand-in does not know, or no storage, fails the task (-10); the queue goes on with the next. */
	@Test
	public void failuresMarkTaskAndQueueGoesOn() throws Exception {
		TaskQue que = TaskQue.getQue(app);
		VideoDInfo bad = task("XM999999", 1);
		// Both tasks are queued under the lock before the worker runs. The unknown video fails
		// first, and the next task must still finish.
		synchronized (que) {
			que.add(bad);
			que.add(task("XM100009", 1));
		}
		// The same type and video return the task already queued, not a new one.
		VideoDInfo good = task("XM100009", 1);
		assertTrue(waitFor(() -> stored(good).getState() == 3));
		assertEquals(-10, stored(bad).getState());
		assertOnDisk(good);
		// With storage removed, a new task also ends at -10.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		VideoDInfo none = task("XM100009", 4);
		que.add(none);
		assertTrue(waitFor(() -> stored(none).getState() == -10));
	}

	/** No network or mobile: the task waits; only an Activity context asks; cancel keeps waiting, confirm allows and downloads. */
	@Test
	public void mobileNetworkWaitsUntilConfirmed() throws Exception {
		network(-1);
		VideoDInfo t = task("XM100010", 1);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The task is added while there is no network, and it must wait.
		TaskQue.getQue(a).add(t);
		network(ConnectivityManager.TYPE_MOBILE);
		// With only the application context, the mobile network must not show a dialog.
		TaskQue.getQue(app).down();
		idleFor(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TaskQue.getQue(a).down();
		// Cancel leaves the permission off and the task at state 1, with nothing written.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(1000);
		assertFalse(UserInfo.ALLOW_2GOR3G);
		assertEquals(1, stored(t).getState());
		assertFalse(seg(t, 1).exists());
		TaskQue.getQue(a).down();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Confirm turns on ALLOW_2GOR3G, so the waiting task downloads.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> stored(t).getState() == 3));
		assertTrue(UserInfo.ALLOW_2GOR3G);
		assertOnDisk(t);
	}

	/** Size texts in B/K/M/G with one decimal, rounded half-even; the folder is the setting, else external storage, else null. */
	@Test
	public void sizeTextsAndDownloadPath() throws Exception {
		// 1023 stays in bytes, and from 1024 the unit changes. A whole value drops the decimal, so
		// 1024 gives "1K".
		assertEquals("1023B", FileUtil.showFileSize(1023));
		assertEquals("1K", FileUtil.showFileSize(1024));
		assertEquals("1.5K", FileUtil.showFileSize(1536));
		// 1280 is 1.25K and rounds half-even to 1.2, while 1792 is 1.75K and rounds to 1.8.
		assertEquals("1.2K", FileUtil.showFileSize(1280));
		assertEquals("1.8K", FileUtil.showFileSize(1792));
		assertEquals("1M", FileUtil.showFileSize(1 << 20));
		// 65631 / 1024 is about 64.09, which gives 64.1K; 7 << 29 is 3.5 * 2^30, which gives 3.5G.
		assertEquals("64.1K", FileUtil.showFileSize(65631));
		assertEquals("3.5G", FileUtil.showFileSize(7L << 29));
		String ext = new File(Environment.getExternalStorageDirectory(), "MyDotaVideos").getAbsolutePath();
		// With no folder set, the path is MyDotaVideos on external storage, and that folder is
		// created.
		assertEquals(ext, FileUtil.getDownloadPath());
		assertTrue(new File(ext).isDirectory());
		String dir = new File(app.getFilesDir(), "dl").getAbsolutePath();
		WorkInfo.put(KeyStorage.KEY_DOWNLOAD_DIR, dir);
		// The setting is used even with storage removed. A segment path is the folder, then
		// videoId_type, then the segment number.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		VideoDInfo t = new VideoDInfo();
		t.setVideo_id("XM1");
		t.setType(7);
		assertEquals(dir + "/XM1_7/2", FileUtil.getFileDownloadPath(t, 2));
		assertTrue(new File(dir).isDirectory());
		// With an empty setting and no storage, there is no folder, and both paths are null.
		WorkInfo.put(KeyStorage.KEY_DOWNLOAD_DIR, "");
		assertNull(FileUtil.getDownloadPath());
		assertNull(FileUtil.getFileDownloadPath(t, 1));
	}

	/**
	 * Writes the state straight to the database, without the queue, to set up each list case.
	 */
	private static void state(VideoDInfo t, int state) {
		t.setState(state);
		DBDownloadUtil.update(t);
	}
}
