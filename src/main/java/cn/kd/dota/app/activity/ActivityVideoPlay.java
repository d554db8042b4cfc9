package cn.kd.dota.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.kd.dota.base.BaseActivity2;
import cn.dratalin.bean.Path;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VHVideoView;

import java.util.ArrayList;

/**
 * 播放已缓存的视频：extras 中 paths 的本地分段文件一段接一段播放，title 显示在上方，播完关闭
 */
public class ActivityVideoPlay extends BaseActivity2 {
	protected ArrayList<Path> paths;
	protected int index = 0;
	protected VHVideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paths = mBundle.getParcelableArrayList("paths");
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		mVideoView = new VHVideoView(this);
		layout.addView(mVideoView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		TextView tv_title = new TextView(this);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setText(mBundle.getString("title"));
		layout.addView(tv_title, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP));
		setContentView(layout);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playNext();
			}
		});
		playNext();
	}

	/**
	 * 播放下一段，没有了就关闭
	 */
	protected void playNext() {
		if (index < paths.size()) {
			mVideoView.setVideoPath(paths.get(index++).getUrl());
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
	}
}
