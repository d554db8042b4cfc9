/*
 * A plain stand-in (no decoding, no picture) for the outside video player library's MediaPlayer,
 * written for this project from its callers: the constants and listener interfaces the code names,
 * and a play clock: the position advances with elapsed time while playing.
 */
package io.vov.vitamio;

import android.os.SystemClock;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701, MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_ERROR_UNKNOWN = 1, MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	public static final int VIDEOQUALITY_HIGH = 16;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	private OnCompletionListener mOnCompletionListener;
	// mStartedAt < 0: paused
	private long mPosition, mStartedAt = -1;

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void start() {
		if (!isPlaying()) {
			mStartedAt = SystemClock.uptimeMillis();
		}
	}

	public void pause() {
		mPosition = getCurrentPosition();
		mStartedAt = -1;
	}

	public void seekTo(long msec) {
		mPosition = Math.max(0, msec);
		if (isPlaying()) {
			mStartedAt = SystemClock.uptimeMillis();
		}
	}

	/** 停止并释放：不再播放也不再报告完成 */
	public void release() {
		pause();
		mOnCompletionListener = null;
	}

	public boolean isPlaying() {
		return mStartedAt >= 0;
	}

	public long getCurrentPosition() {
		return mPosition + (isPlaying() ? SystemClock.uptimeMillis() - mStartedAt : 0);
	}

	/**
	 * This stub does nothing here; the library keeps the screen on through its display surface
	 * while playing.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	/** 播到结尾：停下并报告完成 */
	public void complete() {
		pause();
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}
}
