/*
 * A plain stand-in (a renderer: it draws no picture) for the outside video player library's
 * VHVideoView, written for this project from its callers: keeps the URI, loads it on a background
 * thread (HTTP GET for http/https, the file for a local path) without decoding it, then reports
 * prepared through the main looper with a MediaPlayer that tracks play state and position, or an
 * error when the address does not answer 2xx or the file does not exist; passes completion on.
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
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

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
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean loaded = load(uri);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 其间换了地址或停止了播放
						if (mp != mPlayer) {
							return;
						}
						if (!loaded) {
							if (mOnErrorListener != null) {
								mOnErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNKNOWN);
							}
							return;
						}
						// Reported once, at 100, after the address answers; the library's view
						// reports growing percentages while the stream is buffered.
						if (mOnBufferingUpdateListener != null) {
							mOnBufferingUpdateListener.onBufferingUpdate(mp, 100);
						}
						if (mOnPreparedListener != null) {
							mOnPreparedListener.onPrepared(mp);
						}
					}
				});
			}
		}, "VHVideoView-load").start();
	}

	/** 读取地址：http/https 答 2xx，或本地文件存在 */
	private static boolean load(Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			return new File(uri.getPath()).exists();
		}
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			return false;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
			try {
				return c.getResponseCode() / 100 == 2;
			} finally {
				c.disconnect();
			}
		} catch (IOException e) {
			return false;
		}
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

	/**
	 * The listener is dropped, so info events never arrive; the library's view passes its player's
	 * info events on to it.
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	/**
	 * Ignored here, as is setBufferSize; the library's view hands the quality and the buffer size
	 * on to its player.
	 */
	public void setVideoQuality(int quality) {
	}

	public void setBufferSize(int bufSize) {
	}

	/**
	 * Only asks for a new layout; the library's view also scales its video surface to the layout
	 * mode and the aspect ratio.
	 */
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
