/*
 * Drives the settings screen, the forum screen with its sliding menus, and the in-app browser. The
 * settings tests work through WorkInfo and the services and activities recorded by Robolectric.
 * Starting the chooser is answered with a made-up result. Started services are fed by hand into a
 * FollowerUpdateService built in the test, and the resulting alarms are read back through
 * scheduledAlarmHours. Dialogs and toasts are checked through the latest one the shadows recorded,
 * so each check follows the action that shows it.
 */
package cn.kd.dota;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.kd.dota.app.ActivityNews;
import cn.kd.dota.app.activity.SystemSettingActivity;
import cn.kd.dota.app.activity.WebActivity;
import cn.kd.dota.app.service.FollowerUpdateService;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.util.FileUtil;
import cn.kerwin.common.view.ToastShow;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobsTest extends AppTestBase {

	private SystemSettingActivity openSettings() {
		// Called before the screen opens, so the screen's toasts can be read through ShadowToast.
		ToastShow.INIT(app);
		return open(SystemSettingActivity.class, null);
	}

	/** Clicks "change folder" and answers the chooser with that folder. */
	private static void choose(SystemSettingActivity a, File dir) {
		a.findViewById(R.id.bt_modify).performClick();
		// The click must start the directory chooser for a result; taking it here also removes it
		// from the started queue.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DirectoryChooserActivity.class.getName(), req.intent.getComponent().getClassName());
		// The chooser is offered the default folder name "MyDotaVideos".
		assertEquals("MyDotaVideos", req.intent.getStringExtra("directory_name"));
		// The chooser's answer is given with result code 1 and the chosen path in "selected_dir".
		shadowOf(a).receiveResult(req.intent, 1, new Intent().putExtra("selected_dir", dir.getAbsolutePath()));
	}

	private static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static boolean toastIs(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private static String clip(Context c) {
		return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	private Intent nextService() {
		Intent i = shadowOf(app).getNextStartedService();
		// Gives an empty Intent when no service was started, so onStartCommand never receives
		// null.
		return i == null ? new Intent() : i;
	}

	/** The chooser's folder is saved at once while the old one is empty, else after "move" the downloads are copied there. */
	@Test
	public void downloadFolderIsSetThenDownloadsAreCopied() throws Exception {
		File root = Environment.getExternalStorageDirectory(), first = new File(root, "First"), second = new File(root, "Second");
		SystemSettingActivity a = openSettings();
		// Before any choice the download path is "MyDotaVideos" under external storage.
		assertEquals(new File(root, "MyDotaVideos").getAbsolutePath(), FileUtil.getDownloadPath());
		// The old folder is still empty, so this choice is saved at once with no dialog.
		choose(a, first);
		assertEquals(first.getAbsolutePath(), WorkInfo.getString("download_dir"));
		assertEquals(first.getAbsolutePath(), ((TextView) a.findViewById(R.id.tv_dir)).getText().toString());

		// A segment file in the current folder makes it non-empty, so the next choice asks whether
		// to move.
		File seg = new File(FileUtil.getDownloadPath(), "XM100001_4/1");
		seg.getParentFile().mkdirs();
		Files.write(seg.toPath(), new byte[] { 1, 2, 3 });
		choose(a, second);
		// The positive button is the move; the toast shows the copy has finished.
		clickPositive();
		assertTrue(waitFor(() -> toastIs("移动完成")));
		assertEquals(second.getAbsolutePath(), FileUtil.getDownloadPath());
		// Files keep their relative path under the new folder.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(second, "XM100001_4/1").toPath()));
	}

	/** Clearing removes the saved and the disc-cached images; feedback opens its dialog; the update check says "latest". */
	@Test
	public void cacheIsClearedFeedbackOpensUpdateSaysLatest() throws Exception {
		// The disc cache file for an image address, written by hand so clearing has something to
		// remove.
		File saved = new File(WorkInfo.getComicsSavePath(), "a.png"), cached = ImageLoader.getInstance().getDiscCache().get("https://openapi.youku.com/img/v/XM100001.png");
		Files.write(saved.toPath(), new byte[1]);
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[1]);
		SystemSettingActivity a = openSettings();
		a.findViewById(R.id.bt_clean).performClick();
		clickPositive();
		// Running the pending main-looper tasks shows the dialog that stays up while clearing; it
		// cannot be cancelled.
		idleFor(0);
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		assertTrue(waitFor(() -> toastIs("清理完成")));
		assertFalse(saved.exists());
		assertFalse(cached.exists());

		a.findViewById(R.id.bt_feedback).performClick();
		assertEquals("意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The update check answers with the "latest version" toast.
		a.findViewById(R.id.tv_check_update).performClick();
		assertTrue(waitFor(() -> toastIs("您已经是最新版本了")));
	}

	/** The switches are saved, restart the update service and show again on reopening; QQ and e-mail go to the clipboard. */
	@Test
	public void notificationSwitchesAreSavedAndContactsCopied() {
		// Preset so the screen opens with receive and the 20 o'clock box checked and the 8 o'clock
		// box clear.
		WorkInfo.put("receive", true);
		WorkInfo.put("twenty", true);
		SystemSettingActivity a = openSettings();
		CheckBox receive = (CheckBox) a.findViewById(R.id.cb_receive), eight = (CheckBox) a.findViewById(R.id.cb_8),
				twenty = (CheckBox) a.findViewById(R.id.cb_20);
		assertTrue(receive.isChecked() && twenty.isChecked() && !eight.isChecked());
		// The service is built directly and started intents are passed to it by hand, since
		// Robolectric only records startService calls.
		FollowerUpdateService service = Robolectric.buildService(FollowerUpdateService.class).create().get();
		service.onStartCommand(nextService(), 0, 1);
		// Only the 20 o'clock alarm is scheduled at first.
		assertEquals(Set.of(20), scheduledAlarmHours());
		// Checking 8 o'clock saves the switch and starts the service again, which then schedules
		// both hours.
		eight.performClick();
		assertTrue(WorkInfo.getBoolean("eight"));
		Intent start = nextService();
		assertEquals(FollowerUpdateService.class.getName(), start.getComponent().getClassName());
		service.onStartCommand(start, 0, 2);
		assertEquals(Set.of(8, 20), scheduledAlarmHours());
		// Turning receive off disables the hour boxes, and the restarted service schedules no
		// alarm.
		receive.performClick();
		assertFalse(WorkInfo.getBoolean("receive"));
		assertFalse(eight.isEnabled() || twenty.isEnabled());
		start = nextService();
		assertEquals(FollowerUpdateService.class.getName(), start.getComponent().getClassName());
		service.onStartCommand(start, 0, 3);
		assertEquals(Set.of(), scheduledAlarmHours());
		// Reopening reads the saved switches: 8 o'clock stays checked although receive is off.
		a = openSettings();
		assertTrue(((CheckBox) a.findViewById(R.id.cb_8)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.cb_receive)).isChecked());

		a.findViewById(R.id.tv_qq).performClick();
		assertEquals("100000001", clip(a));
		// From here on, starting an activity that nothing resolves throws, so the e-mail click
		// must still end with the address on the clipboard.
		shadowOf(app).checkActivities(true);
		a.findViewById(R.id.tv_email).performClick();
		assertEquals("contact@mail.example", clip(a));
	}

	/** The first list in the view tree. */
	private static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	/** The forum screen loads its page; a drag from an edge opens a menu, from mid-page none; its menu hides for itself and opens the settings. */
	@Test
	public void forumPageLoadsAndItsMenuOpensScreens() {
		ActivityNews news = open(ActivityNews.class, null);
		assertEquals("http://tieba.baidu.com/f?kw=dota视频之家", shadowOf((WebView) news.findViewById(R.id.wv)).getLastLoadedUrl());
		SlidingMenu sm = news.getSlidingMenu();
		// Drag end points are taken from the menu's width, along its middle row.
		int w = sm.getWidth(), y = sm.getHeight() / 2;
		// Both drags start mid-page, so neither menu opens.
		swipe(sm, w / 2, y, w - 10, y);
		swipe(sm, w / 2, y, 10, y);
		assertFalse(sm.isMenuShowing() || sm.isSecondaryMenuShowing());
		// A drag starting 5 pixels from the right edge opens the secondary menu; the drag back
		// closes it.
		swipe(sm, w - 5, y, w / 3, y);
		assertTrue(sm.isSecondaryMenuShowing());
		swipe(sm, w / 3, y, w - 10, y);
		assertFalse(sm.isSecondaryMenuShowing());
		// A drag from the left edge opens the main menu.
		swipe(sm, 5, y, w * 2 / 3, y);
		assertTrue(sm.isMenuShowing());
		// The menu list is searched under the sliding menu's second child.
		ListView menu = list(sm.getChildAt(1));
		// Item 4 is this forum screen itself: the menu closes and nothing is started.
		menu.performItemClick(null, 4, 4);
		assertFalse(news.getSlidingMenu().isMenuShowing());
		assertNull(shadowOf(news).getNextStartedActivity());
		// Item 5 starts the settings screen.
		menu.performItemClick(null, 5, 5);
		started(news, SystemSettingActivity.class);
	}

	/** The web screen loads its url and its buttons go back, forward, reload, home and exit. */
	@Test
	public void webControlsDriveTheWebView() {
		String home = "https://openapi.youku.com/img/u/100101.png", next = "https://openapi.youku.com/img/u/100102.png";
		WebActivity a = open(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", home));
		WebView wv = (WebView) a.findViewById(R.id.wv);
		ShadowWebView sw = shadowOf(wv);
		View back = a.findViewById(R.id.bt_back), forward = a.findViewById(R.id.bt_forward);
		assertEquals(home, sw.getLastLoadedUrl());
		// ShadowWebView does not navigate, so history entries are pushed by hand; onPageFinished
		// is where the screen sets the back and forward buttons from canGoBack and canGoForward.
		sw.pushEntryToHistory(home);
		sw.pushEntryToHistory(next);
		sw.getWebViewClient().onPageFinished(wv, home);
		assertFalse(wv.canGoBack() || back.isEnabled());
		// A link inside the page is loaded in the same web view.
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, next);
		assertEquals(next, sw.getLastLoadedUrl());
		sw.pushEntryToHistory(home);
		sw.pushEntryToHistory(next);
		sw.getWebViewClient().onPageFinished(wv, next);
		assertTrue(back.isEnabled() && !forward.isEnabled());
		// Back and forward only call the web view; each invocation is counted once.
		back.performClick();
		assertEquals(1, sw.getGoBackInvocations());
		sw.getWebViewClient().onPageFinished(wv, home);
		assertTrue(forward.isEnabled() && !back.isEnabled());
		forward.performClick();
		assertEquals(1, sw.getGoForwardInvocations());
		a.findViewById(R.id.bt_refresh).performClick();
		assertEquals(1, sw.getReloadInvocations());
		// Home clears the view, loads the first address again, and leaves no history to go back
		// to.
		a.findViewById(R.id.bt_home).performClick();
		assertTrue(sw.wasClearViewCalled());
		assertEquals(home, sw.getLastLoadedUrl());
		assertFalse(wv.canGoBack());
		a.findViewById(R.id.bt_exit).performClick();
		assertTrue(a.isFinishing());
	}
}
