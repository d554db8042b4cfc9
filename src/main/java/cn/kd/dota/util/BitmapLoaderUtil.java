package cn.kd.dota.util;

import android.graphics.Bitmap;
import android.view.View;

import cn.kd.dota.base.WorkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 按视频 id 缓存的封面图。没有缓存时在后台加载并先返回默认封面；列表每秒刷新时再取到加载好的图。
 * Called on the main thread only (adapters), where the loader's callbacks also arrive.
 */
public class BitmapLoaderUtil {
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final HashSet<String> loading = new HashSet<String>();

	public static Bitmap getBitmap(final String id, String url) {
		Bitmap bm = cache.get(id);
		if (bm != null) {
			return bm;
		}
		// 每个 id 只加载一次，失败后不再重试
		if (loading.add(id)) {
			ImageLoader.getInstance().loadImage(url, WorkInfo.preview_options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (loadedImage != null) {
								cache.put(id, loadedImage);
							}
						}
					});
		}
		return WorkInfo.getDefaultCoverBitmap();
	}
}
