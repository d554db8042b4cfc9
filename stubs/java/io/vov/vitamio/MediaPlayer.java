/*
 * A plain stand-in (no decoding, no picture) for the outside video player library's MediaPlayer,
 * written for this project from its callers: the constants and listener interfaces the code names,
 * and a play clock: the position advances with elapsed time while playing, and completion is
 * reported on the main thread when a known duration is reached.
 */
package io.vov.vitamio;

import android.os.Handler;
import android.os.Looper;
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

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnCompletionListener mOnCompletionListener;
	// mStartedAt < 0: paused
	private long mPosition, mStartedAt = -1, mDuration;
	private boolean mScreenOnWhilePlaying;

	private final Runnable mComplete = new Runnable() {
		@Override
		public void run() {
			complete();
		}
	};

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	/** 时长（毫秒），0 为未知 */
	public void setDuration(long duration) {
		mDuration = duration;
		schedule();
	}

	public long getDuration() {
		return mDuration;
	}

	public void start() {
		if (!isPlaying()) {
			mStartedAt = SystemClock.uptimeMillis();
		}
		schedule();
	}

	public void pause() {
		mPosition = getCurrentPosition();
		mStartedAt = -1;
		schedule();
	}

	public void seekTo(long msec) {
		mPosition = Math.max(0, msec);
		if (isPlaying()) {
			mStartedAt = SystemClock.uptimeMillis();
		}
		schedule();
	}

	/** 停止并释放：不再播放也不再报告完成 */
	public void release() {
		pause();
		mHandler.removeCallbacks(mComplete);
		mOnCompletionListener = null;
	}

	public boolean isPlaying() {
		return mStartedAt >= 0;
	}

	public long getCurrentPosition() {
		long position = mPosition + (isPlaying() ? SystemClock.uptimeMillis() - mStartedAt : 0);
		return mDuration > 0 ? Math.min(position, mDuration) : position;
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		mScreenOnWhilePlaying = screenOn;
	}

	/** 播到结尾：停在时长处并报告完成（时长已知时到点自动调用） */
	public void complete() {
		mHandler.removeCallbacks(mComplete);
		mPosition = mDuration > 0 ? mDuration : getCurrentPosition();
		mStartedAt = -1;
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}

	private void schedule() {
		mHandler.removeCallbacks(mComplete);
		if (isPlaying() && mDuration > 0) {
			mHandler.postDelayed(mComplete, mDuration - getCurrentPosition());
		}
	}
}
