/*
 * A plain stand-in for the outside video player library's VHMediaController, written for this
 * project from its callers: it draws nothing; it keeps the OnPlayListener that a definition
 * choice is passed to, and its full-screen control switches the VideoDetailActivity it was made with.
 */
package io.vov.vitamio.widget;

import android.content.Context;

import cn.dratalin.bean.Video;
import cn.kd.dota.app.activity.VideoDetailActivity;

public class VHMediaController {
	private OnPlayListener mOnPlayListener;

	private final Context mContext;

	public VHMediaController(Context context) {
		mContext = context;
	}

	public void setTitle(String title) {
	}

	public void setmVideo(Video video) {
	}

	/** small: true 小屏播放，false 全屏 */
	public void onScreenChanged(boolean small) {
	}

	public void setDefinition(OnPlayListener.Type type) {
	}

	public void setOnPlayListener(OnPlayListener listener) {
		mOnPlayListener = listener;
	}

	/** 用户选了清晰度：交给OnPlayListener */
	public void chooseDefinition(OnPlayListener.Type type) {
		if (mOnPlayListener != null) {
			mOnPlayListener.onPlay(type);
		}
	}

	/** 用户点了全屏按钮：在小屏与全屏之间切换 */
	public void toggleFullScreen() {
		if (mContext instanceof VideoDetailActivity) {
			VideoDetailActivity activity = (VideoDetailActivity) mContext;
			activity.gotoSmallPlay(!activity.isSmallPlay());
		}
	}

	/**
	 * Empty, like hide(), so no control bar ever appears; the library's controller shows and hides
	 * its playback controls here.
	 */
	public void show() {
	}

	public void hide() {
	}
}
