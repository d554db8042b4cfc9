/*
 * A plain stand-in (a renderer: it draws no picture) for the outside video player library's
 * VHVideoView, written for this project from its callers: keeps the URI, reports prepared through
 * the main looper with a MediaPlayer that tracks play state and position, passes completion on,
 * and reports an error for a local file that does not exist.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.File;

public class VHVideoView extends View {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Uri mUri;
	private MediaPlayer mPlayer;
	private VHMediaController mController;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	public VHVideoView(Context context) {
		this(context, null);
	}

	public VHVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(final Uri uri) {
		stopPlayback();
		mUri = uri;
		final MediaPlayer mp = mPlayer = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(p);
				}
			}
		});
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 其间换了地址或停止了播放
				if (mp != mPlayer) {
					return;
				}
				boolean local = uri.getScheme() == null || "file".equals(uri.getScheme());
				if (local && !new File(uri.getPath()).exists()) {
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNKNOWN);
					}
					return;
				}
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(mp, 100);
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	public Uri getVideoURI() {
		return mUri;
	}

	public void setMediaController(VHMediaController controller) {
		mController = controller;
	}

	public void hidMediaController() {
		if (mController != null) {
			mController.hide();
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setVideoQuality(int quality) {
	}

	public void setBufferSize(int bufSize) {
	}

	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	public void refreshVideoLayout() {
		requestLayout();
	}

	public void start() {
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	/** 播放状态一直保留着，无需重新打开 */
	public void resume() {
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void seekTo(long msec) {
		if (mPlayer != null) {
			mPlayer.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	/** 播到结尾 */
	public void complete() {
		if (mPlayer != null) {
			mPlayer.complete();
		}
	}
}
