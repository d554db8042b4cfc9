/*
 * A plain stand-in for the outside video player library's VHMediaController, written for this
 * project from its callers: keeps the title, the video, the definition playing, small or full
 * screen, shown or hidden, and the OnPlayListener that a definition choice is passed to; its
 * full-screen control switches the VideoDetailActivity it was made with.
 */
package io.vov.vitamio.widget;

import android.content.Context;

import cn.dratalin.bean.Video;
import cn.kd.dota.app.activity.VideoDetailActivity;

public class VHMediaController {
	private String mTitle;
	private Video mVideo;
	private OnPlayListener.Type mDefinition = OnPlayListener.Type.NONE;
	private boolean mSmall = true, mShowing;
	private OnPlayListener mOnPlayListener;

	private final Context mContext;

	public VHMediaController(Context context) {
		mContext = context;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setmVideo(Video video) {
		mVideo = video;
	}

	public Video getmVideo() {
		return mVideo;
	}

	/** small: true 小屏播放，false 全屏 */
	public void onScreenChanged(boolean small) {
		mSmall = small;
	}

	public boolean isSmall() {
		return mSmall;
	}

	public void setDefinition(OnPlayListener.Type type) {
		mDefinition = type;
	}

	public OnPlayListener.Type getDefinition() {
		return mDefinition;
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

	public void show() {
		mShowing = true;
	}

	public void hide() {
		mShowing = false;
	}

	public boolean isShowing() {
		return mShowing;
	}
}
