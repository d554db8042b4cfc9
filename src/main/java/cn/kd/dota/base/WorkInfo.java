/*
 * Serves as the app's Application object and as a static service point for the rest of the code.
 * On start-up, onCreate records the instance and its application context, restores a stored access
 * token into UserInfo when it is recent enough, and sets up the global ImageLoader. The static put
 * and get methods all read and write one private preferences file named "column", so every caller
 * shares one store and none of them may run before onCreate. It also hands out storage paths,
 * image display options, shared default bitmaps and a listener that fades images in on their first
 * load.
 */
package cn.kd.dota.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.kd.dota.R;
import cn.dratalin.UserInfo;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WorkInfo extends Application {
	public final static String TAG = WorkInfo.class.getSimpleName();
	/**
	 * Set in onCreate and read by getContext; until then getContext throws NullPointerException.
	 */
	private static WorkInfo workInfo;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static DisplayMetrics mDisplayMetrics;
	/**
	 * Read by pxTransToDpi; it is a freshly constructed DisplayMetrics until setMetrics replaces
	 * it.
	 */
	private static DisplayMetrics metrics = new DisplayMetrics();
	public static String userName;
	public static String passWord;
	private static Context mContext;
	private static SharedPreferences mSharedPreferences;
	private static Bitmap defaultCoverBitmap = null;
	/**
	 * One 10x10 ARGB_4444 bitmap is made when the class loads, and getDefaultBitmap returns it as
	 * is, so all callers share the same object.
	 */
	private static final Bitmap defaultBitmap = Bitmap.createBitmap(10, 10,
			Bitmap.Config.ARGB_4444);
	public static String IMAG_CACHE_DIR = "";
	/**
	 * Shows the head drawable while loading, for an empty URI and on failure, and caches results
	 * in memory and on disc as RGB_565, which uses two bytes per pixel.
	 */
	public static DisplayImageOptions head_options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Same setup as head_options, but with cover_default_1 as the placeholder for preview images.
	 */
	public static DisplayImageOptions preview_options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.cover_default_1)
			.showImageForEmptyUri(R.drawable.cover_default_1)
			.showImageOnFail(R.drawable.cover_default_1).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public static DisplayMetrics getMetrics() {
		return metrics;
	}

	public static void setMetrics(DisplayMetrics metrics) {
		WorkInfo.metrics = metrics;
	}

	/**
	 * Returns the argument unchanged; no density is applied.
	 */
	public static int dpiTransToPx(int dpi) {

		return dpi;
	}

	/**
	 * Multiplies by the scaledDensity of the current metrics and truncates toward zero. For
	 * example, 15 px with a scaled density of 1.5 gives 22.
	 */
	public static int pxTransToDpi(int px) {
		return (int) (px * metrics.scaledDensity);
	}

	public void onCreate() {
		super.onCreate();
		// Must come first, because getContext on the next line reads workInfo.
		workInfo = this;
		mContext = getContext();
		initApplicationData();
		// ImageLoader has to be initialised here, before any view requests an image through
		// ImageLoader.getInstance().
		initImageLoader(mContext);
	}

	public static void initImageLoader(Context context) {
		// 获取屏幕分辨率
		context.getResources().getDisplayMetrics();
		// Disc cache files are named by the MD5 of the image URI. LIFO makes the most recently
		// queued request load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())

				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@SuppressWarnings("deprecation")
	private void initApplicationData() {
		mSharedPreferences = this.getSharedPreferences("column",
				MODE_PRIVATE);
		// 只加载未过期的access token
		String access_token = mSharedPreferences.getString("access_token",
				"-1");
		long access_time = mSharedPreferences.getLong("access_time", 0);
		long now = System.currentTimeMillis();
		// The token is kept only if it was stored at most 250,000,000 ms (about 2.9 days) ago. A
		// missing access_time reads as 0, so now minus 0 is far larger and nothing is loaded. If
		// access_time exists but the token key does not, ACCESS_TOKEN becomes "-1".
		if ((now - access_time) <= 250000000L) {
			UserInfo.ACCESS_TOKEN = access_token;
		}
	}

	/**
	 * Takes the class lock and then the preferences lock, and commit writes to disk before
	 * returning. Every put and get needs mSharedPreferences set by onCreate, since synchronizing
	 * on null throws NullPointerException.
	 */
	public static synchronized void put(String key, String value) {
		// save string value
		synchronized (mSharedPreferences) {
			mSharedPreferences.edit().putString(key, value).commit();
		}
	}

	/**
	 * 实现存储数据的方法
	 */
	public static synchronized void put(String key, boolean value) {
		synchronized (mSharedPreferences) {
			mSharedPreferences.edit().putBoolean(key, value).commit();
		}
	}

	/**
	 * 实现存储数据的方法
	 */
	public static void put(String key, long value) {
		synchronized (mSharedPreferences) {
			mSharedPreferences.edit().putLong(key, value).commit();
		}
	}

	/**
	 * All entries go through one editor and one commit, so they are stored together; an empty map
	 * commits without changes.
	 */
	public static synchronized void put(Map<String, String> map) {
		// save string values
		synchronized (mSharedPreferences) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			for (String key : map.keySet()) {
				editor.putString(key, map.get(key));
			}
			editor.commit();
		}
	}

	public static void put(String key, int value) {
		synchronized (mSharedPreferences) {
			mSharedPreferences.edit().putInt(key, value).commit();
		}
	}

	/**
	 * A missing key gives "", so callers can't tell an absent value from a stored empty string.
	 * getBoolean, getLong and getInt likewise fall back to false and 0.
	 */
	public static String getString(String key) {
		String result = "";
		synchronized (mSharedPreferences) {
			result = mSharedPreferences.getString(key, "");
		}
		return result;
	}

	public static boolean getBoolean(String key) {
		boolean result = false;
		synchronized (mSharedPreferences) {
			result = mSharedPreferences.getBoolean(key, false);
		}
		return result;
	}

	public static long getLong(String key) {
		long result = 0;
		synchronized (mSharedPreferences) {
			result = mSharedPreferences.getLong(key, 0);
		}
		return result;
	}

	public static int getInt(String key) {
		int result = 0;
		synchronized (mSharedPreferences) {
			result = mSharedPreferences.getInt(key, 0);
		}
		return result;
	}

	public static void printMetrics() {

	}

	/**
	 * 获取到漫画保存目录
	 */
	public static String getComicsSavePath() {
		// Prefers the app-specific external directory DOTAVHOME when storage is mounted.
		// getExternalFilesDir can still return null, so the internal files directory is the
		// fallback.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if (sdCardExist) {
			sdDir = mContext.getExternalFilesDir("DOTAVHOME");
		}
		if (sdDir == null) {
			sdDir = new File(mContext.getFilesDir().getAbsoluteFile()
					+ File.separator + "DOTAVHOME");
		}
		// Creates the directory, including parents, when it does not exist yet.
		if (!sdDir.exists()) {
			sdDir.mkdirs();
		}
		return sdDir.getAbsolutePath();
	}

	/**
	 * 获取到数据库路径
	 */
	public static String getDatabasePath() {
		// Resolves the path of the help.box database in the app's database directory without
		// opening the file.
		return mContext.getDatabasePath("help.box").getAbsolutePath();
	}

	/**
	 * Logs candidate storage paths. The first directory that comes back null throws, and every
	 * later line is skipped silently.
	 */
	private static void testFilePath(Context context) {
		try {
			File file = null;
			Log.d(TAG, "context取得的------------------------------------");
			file = context.getExternalFilesDir("comics");
			Log.d(TAG, "文件外部路径，与应用绑定在一起的" + file.getAbsolutePath());
			file = context.getCacheDir();
			Log.d(TAG, "文件缓存路径：" + file.getAbsolutePath());
			file = context.getExternalCacheDir();
			Log.d(TAG, "文件外部卡缓存路径：" + file.getAbsolutePath());
			file = context.getDir("comics", Context.MODE_PRIVATE);
			Log.d(TAG, "文件路径0：" + file.getAbsolutePath());
			file = context.getDir("comics", Context.MODE_APPEND);
			Log.d(TAG, "文件路径0：" + file.getAbsolutePath());
			file = context.getFilesDir();
			Log.d(TAG, "文件路径1：" + file.getAbsolutePath());
			file = context.getFileStreamPath("comics");
			Log.d(TAG, "文件FileStream路径：" + file.getAbsolutePath());

			Log.d(TAG, "Environment取得的------------------------------------");
			file = Environment.getDataDirectory();
			Log.d(TAG, "文件DataDirectory路径：" + file.getAbsolutePath());
			file = Environment.getExternalStorageDirectory();
			Log.d(TAG, "文件ExternalStorage路径：" + file.getAbsolutePath());
			file = Environment.getDownloadCacheDirectory();
			Log.d(TAG, "文件DownloadCache路径：" + file.getAbsolutePath());
			file = Environment.getExternalStoragePublicDirectory("comics");
			Log.d(TAG,
					"文件ExternalStoragePublicDirectory路径："
							+ file.getAbsolutePath());
			file = Environment.getRootDirectory();
			Log.d(TAG, "文件RootDirectory路径：" + file.getAbsolutePath());
		} catch (Exception e) {
		}
	}

	public static Context getContext() {
		// Valid only after onCreate has set workInfo.
		return workInfo.getApplicationContext();
	}

	public static Bitmap getDefaultCoverBitmap() {

		// The bitmap is decoded lazily, and decoded again if a caller recycled the cached copy.
		if (defaultCoverBitmap == null || defaultCoverBitmap.isRecycled()) {
			defaultCoverBitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), R.drawable.cover_default_1);
		}
		return defaultCoverBitmap;
	}

	public static Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}

	/**
	 * Fades an image in only the first time its URI finishes loading.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by every listener instance for the life of
		 * the process. The synchronized wrapper serializes concurrent lookups and adds.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		/**
		 * Fade duration in milliseconds, 500 unless it is set through the second constructor.
		 */
		int duration = 500;

		public AnimateFirstDisplayListener() {
		}

		public AnimateFirstDisplayListener(int duration) {
			super();
			this.duration = duration;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Null bitmaps are skipped, and the view must be an ImageView or the cast throws
			// ClassCastException. For example, the first load of a URI fades in and records it,
			// while a later load of the same URI in any view shows without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, duration);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
