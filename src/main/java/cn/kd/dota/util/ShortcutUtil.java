/*
 * Asks the home launcher, by an INSTALL_SHORTCUT broadcast, to add a shortcut that starts the
 * calling activity's own class as a main launcher entry, with its label and icon taken from the
 * given resource ids.
 */
package cn.kd.dota.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 桌面快捷方式
 */
public class ShortcutUtil {

	/**
	 * 发送 INSTALL_SHORTCUT 广播，快捷方式打开当前这个 Activity
	 */
	@SuppressWarnings("deprecation")
	public static void createShortCut(Activity activity, int iconRes, int nameRes) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(nameRes));
		// With false, the launcher is asked not to add a second shortcut under the same name when
		// one already exists.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(activity, activity.getClass())
				.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconRes));
		activity.sendBroadcast(shortcut);
	}
}
