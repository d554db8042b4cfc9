/*
 * The app's start command, written for this project (it runs beside the stand-in for the video site's
 * open API, ApiStandIn; its name matches no surefire test pattern, so only this command runs it):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Launches the manifest's launcher ActivityWelcome in Robolectric, runs the main looper until the DotA
 * home shows its first tab's videos, prints the screen's visible texts and writes target/home.png.
 * waitFor is shared with the tests.
 */
package cn.kd.dota;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.kd.dota.app.ActivityDotA;
import cn.kd.dota.app.activity.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Runs the main looper, with short real sleeps for the AsyncTasks and the stand-in, until the
	 * condition holds; false after 30 s. The clock does not move: use idleFor for delayed posts.
	 */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	@Test
	public void start() throws Exception {
		ApiStandIn.start();
		ActivityWelcome welcome = Robolectric.setupActivity(ActivityWelcome.class);
		// The welcome screen opens the home after 1.5 s, or after the my-info answer of a saved login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		final Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null));
		assertEquals(ActivityDotA.class.getName(), next[0].getComponent().getClassName());
		ActivityDotA home = Robolectric.buildActivity(ActivityDotA.class, next[0]).setup().get();
		final View decor = home.getWindow().getDecorView();
		assertTrue("the first tab's videos", waitFor(() -> videoRows(decor) > 0));
		List<int[]> at = new ArrayList<int[]>();
		List<CharSequence> texts = new ArrayList<CharSequence>();
		collect(decor, at, texts);
		Integer[] order = new Integer[texts.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		// top to bottom, then left to right
		Arrays.sort(order, Comparator.comparingInt((Integer i) -> at.get(i)[1]).thenComparingInt(i -> at.get(i)[0]));
		System.out.println("---- the home screen's texts:");
		for (Integer i : order)
			System.out.println(texts.get(i));
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- screenshot: " + png.getAbsolutePath());
	}

	/** Shown and (partly) inside the window: the pager's side pages are shown but outside it. */
	private static boolean onScreen(View v, int[] at) {
		v.getLocationInWindow(at);
		return v.isShown() && v.getWidth() > 0 && at[0] < v.getRootView().getWidth() && at[0] + v.getWidth() > 0;
	}

	/** The rows of the lists on screen, headers and footers left out. */
	private static int videoRows(View v) {
		if (v instanceof ListView && onScreen(v, new int[2])) {
			ListView l = (ListView) v;
			return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
		}
		int n = 0;
		if (v instanceof ViewGroup && !(v instanceof AbsListView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += videoRows(((ViewGroup) v).getChildAt(i));
		return n;
	}

	/** The texts of the TextViews on screen, with their places. */
	private static void collect(View v, List<int[]> at, List<CharSequence> texts) {
		int[] xy = new int[2];
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && onScreen(v, xy)) {
			at.add(xy);
			texts.add(((TextView) v).getText());
		}
		if (v instanceof ViewGroup && v.isShown())
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), at, texts);
	}
}
