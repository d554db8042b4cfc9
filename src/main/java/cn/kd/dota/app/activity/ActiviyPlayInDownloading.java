package cn.kd.dota.app.activity;

import android.os.Handler;

import java.io.File;

/**
 * 边下边播：同 ActivityVideoPlay，但只播放已完整下载的分段（文件长度等于 paths 中的 size），
 * 下一段还在下载时每秒再看一次
 */
public class ActiviyPlayInDownloading extends ActivityVideoPlay {
	private Handler mHandler = new Handler();

	@Override
	protected void playNext() {
		if (index < paths.size()
				&& new File(paths.get(index).getUrl()).length() != paths.get(index).getSize()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					playNext();
				}
			}, 1000);
			return;
		}
		super.playNext();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}
}
