/*
 * Shows one video with an inline Vitamio player above a detail fragment, plays it in one of three
 * definitions and lets the user queue offline downloads of each definition. onCreate calls
 * refresh, which runs initDate (reads the video and user from the bundle, builds the three stream
 * URLs, loads stored download records) and then initView (sizes the player, attaches the
 * controller and fragment, wires the download buttons). Tapping the preview calls onFirstPlay,
 * which picks the saved definition and goes through onPlay to playinvitamio; the prepared listener
 * then starts playback. The download buttons request segment lists, and their callbacks both queue
 * a VideoDInfo and keep the lists that segment-based playback reads.
 */
package cn.kd.dota.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.app.dialog.RollProgressDialog;
import cn.kd.dota.app.fragment.FavoriteControllerHelp;
import cn.kd.dota.app.fragment.VideoDetailFragment;
import cn.kd.dota.base.BaseFragmentActivity2;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBCommonHelp;
import cn.kd.dota.db.DBDownloadUtil;
import cn.kd.dota.db.DBFavoriteUtil;
import cn.kd.dota.download.TaskQue;
import cn.kd.dota.download.VideoDInfo;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.JSONCreator;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.History;
import cn.dratalin.bean.Path;
import cn.dratalin.bean.User;
import cn.dratalin.bean.Video;
import cn.dratalin.comments.CommentsByVideoResult;
import cn.dratalin.searches.SearchesPlayPath;
import cn.dratalin.searches.SearchesPlayPath3GPHDResult;
import cn.dratalin.searches.SearchesPlayPathHd2Result;
import cn.dratalin.searches.SearchesPlayPathMP4Result;
import cn.dratalin.searches.SearchesPlayPathResult;
import cn.dratalin.task.BaseGetAsyncTask;
import cn.dratalin.task.BasePostAsyncTask;
import cn.dratalin.task.Logger;
import cn.dratalin.users.UsersShow;
import cn.dratalin.videos.VideosShowBasic;

import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.OnPlayListener;
import io.vov.vitamio.widget.VHMediaController;
import io.vov.vitamio.widget.VHVideoView;
import io.vov.vitamio.widget.VolumAndBrightnessPopupWindow;

import java.util.List;

/**
 * Receives definition and segment choices from the media controller through the two onPlay
 * methods, and buffering start and end events through onInfo.
 */
public class VideoDetailActivity extends BaseFragmentActivity2 implements
		OnPlayListener, MediaPlayer.OnInfoListener {

	public static final int REQUEST = 1000001;
	private WindowManager.LayoutParams mDecorLayoutParams;

	private Video mVideo;
	private User mUser;

	private int position;

	/**
	 * Set only when buffering starts while the player was playing, so that the matching
	 * buffering-end event restarts it; cleared on every buffering end.
	 */
	private boolean needResume;// 视频是否需要恢复播放

	private VideoDInfo normVideoDInfo, highVideoDInfo, supeVideoDInfo;// 标清 高清 超清视频下载信息
	private CommentsByVideoResult mCommentsByVideoResult = new CommentsByVideoResult();// 评论数据
	private VideosShowBasic mVideosShowBasic;
	/**
	 * 视频相关的详情Fragment
	 */
	private VideoDetailFragment mVideoDetailFragment;

	private VHVideoView vitamio_play;// vitamio视频饰图
	private RelativeLayout rl_play;// 视频播放window
	private FrameLayout fl_load,fl_content;
	private TextView tv_toast;// 播放提示
	private RadioGroup rg_tabs;
	Runnable run;
	/**
	 * 提示条的进入与退出，显示5秒后退出
	 */
	private final int ANI_START = 101, ANI_END = 102;

	/**
	 * 开始动画与结束动画
	 */
	TranslateAnimation start, end;
	private DisplayMetrics metrics;

	private boolean isStart = true;

	private String url_norm = "", url_high = "", url_high2 = "", clientID = "";

	/**
	 * 视频控制器
	 */
	private VHMediaController mVitamioController;
	private ProgressBar pb_load;
	private TextView tv_buffer_progress;

	/**
	 * Drives the resume hint: ANI_START slides tv_toast in and shows it, then posts ANI_END five
	 * seconds later, which slides it out and hides it. Both animations are built in onCreate, so
	 * these messages must not arrive before it runs.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case ANI_START:
				tv_toast.setAnimation(start);
				start.startNow();
				tv_toast.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(ANI_END, 5000);
				break;
			case ANI_END:
				tv_toast.setAnimation(end);
				end.startNow();
				tv_toast.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Playback position in milliseconds, filled from the player on pause, on a definition switch
	 * and on back, or from stored history; playinvitamio(Type, long) sets it to -1 after starting
	 * a segment.
	 */
	private long currentPosition;
	/**
	 * 用来恢复播放的唯一条件
	 */
	boolean canResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("VideoDetailActivity->onCreate");

		// Intent extras take priority; the bundle written by onSaveInstanceState is used only when
		// the intent carries none. initDate reads this bundle and needs it to hold a video.
		mBundle = getIntent().getExtras();

		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);

		if (mBundle == null)
			mBundle = savedInstanceState;

		metrics = getResources().getDisplayMetrics();

		Logger.d("VideoDetailActivity->" + metrics.toString() + "  "
				+ metrics.widthPixels + metrics.heightPixels);

		ToastShow.INIT(this);

		// The hint starts 40 dp above its place and slides down over 500 ms; density converts dp
		// to pixels, so at a density of 2.0 the offset is -80 px. The end animation runs the same
		// path in reverse.
		start = new TranslateAnimation(0, 0, -40 * getResources()
				.getDisplayMetrics().density, 0);
		start.setDuration(500);
		end = new TranslateAnimation(0, 0, 0, -40 * getResources()
				.getDisplayMetrics().density);
		end.setDuration(500);

		setContentView(R.layout.box_activity_video_detail);

		refresh();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("video", mVideo);
		outState.putParcelable("user", mUser);
		// The position is narrowed to int and stored under the key that initDate reads into the
		// position field, not into currentPosition.
		outState.putInt("position", (int) currentPosition);
	}

	/**
	 * MediaPlayer时间转换
	 * 
	 * @param timeMs
	 * @return XX:XX:XX
	 */
	private String stringForTime(int timeMs) {
		// Whole seconds are split into hours, minutes and seconds, and the hours part is dropped
		// when zero: 3725000 ms gives 3725 s and "1:02:05", while 65000 ms gives "01:05".
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes,
				seconds) : String.format("%02d:%02d", minutes,
				seconds);
	}

	public void refresh() {
		Logger.d("VideoDetailActivity->refresh");
		// initDate must run first because initView reads mVideo for the controller title, the
		// fragment and the favorite helper.
		initDate();
		initView();

		// Clearing the lookup results and tasks lets the download buttons request fresh segment
		// lists, and resetting mType to NONE makes the next onPlay for any definition count as a
		// change and start playback.
		mSearchesPlayPath3GPHDResult = null;
		mSearchesPlayPathHd2Result = null;
		mSearchesPlayPathMP4Result = null;
		mPlayPathHd2Task = null;
		mPlayPathHdTask = null;
		mPlayPath3GPTask = null;
		mPlayPathM3U8Task = null;
		mType = Type.NONE;
	}

	private void onFirstPlay() {
		// Stored codes map 0 to GPHD, 1 to MP4HD and 2 to HD2, the same codes onPlay(Type) writes
		// back; any other value falls back to GPHD.
		switch (WorkInfo.getInt("play_type")) {
		case 0:
			onPlay(Type.GPHD);
			break;
		case 1:
			onPlay(Type.MP4HD);
			break;
		case 2:
			onPlay(Type.HD2);
			break;

		default:
			onPlay(Type.GPHD);
			break;
		}
	}

	private void initPreview() {
		findViewById(R.id.iv_play).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// onFirstPlay starts loading at whatever currentPosition holds; the
						// history lookup runs afterwards, so a restored position reaches the
						// player only through the seekTo below, and the hint shows it formatted by
						// stringForTime.
						findViewById(R.id.rl_preview)
								.setVisibility(View.GONE);
						onFirstPlay();
						
							History history = DBFavoriteUtil
									.getHistoryByVideo(mVideo);
							if (null != history) {
								currentPosition = history.getLast_position();
								tv_toast.setText("继续从 "
										+ stringForTime((int) currentPosition)
										+ " 处开始播放");
								mHandler.sendEmptyMessage(ANI_START);
							}
					
						vitamio_play.seekTo(currentPosition);
					}
				});

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.d("VideoDetailActivity->onPause");
		// Re-registering the preview click listener only replaces the listener; it does not make
		// the preview visible again.
		initPreview();
		if (vitamio_play != null) {
			currentPosition = vitamio_play.getCurrentPosition();
			vitamio_play.pause();
			canResume = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("VideoDetailActivity->onResume");
		if (vitamio_play != null) {
			// canResume turns true in onPause once the player exists and nothing in this class
			// clears it, so after the first pause a nonzero currentPosition restarts playback with
			// a seek; otherwise, including the first resume after onCreate, the player is just
			// resumed.
			if (canResume && currentPosition != 0) {
				vitamio_play.start();
				vitamio_play.seekTo(currentPosition);
			} else
				vitamio_play.resume();

		}

	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the window goes away, and playback is stopped last.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		super.onDestroy();
		if (vitamio_play != null) {
			vitamio_play.stopPlayback();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect rect = new Rect();
		vitamio_play.getGlobalVisibleRect(rect);

		// Any touch below the bottom edge of the player's on-screen rectangle, such as on the
		// detail content, hides the media controller; the event is still dispatched normally.
		if (ev.getY() > rect.bottom)
			vitamio_play.hidMediaController();

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 初始化传递的数据
	 */
	private void initDate() {
		Logger.d("VideoDetailActivity->initDate");

		// A missing video fails at the first getId call below, while a missing user is tolerated
		// here because refreshUser checks for null.
		mVideo = mBundle.getParcelable("video");
		mUser = mBundle.getParcelable("user");
		position = mBundle.getInt("position");

		// 4 标清, 1 高清, 7 超清
		normVideoDInfo = DBDownloadUtil
				.getVideoDInfo(4, mVideo.getId());
		highVideoDInfo = DBDownloadUtil
				.getVideoDInfo(1, mVideo.getId());
		supeVideoDInfo = DBDownloadUtil
				.getVideoDInfo(7, mVideo.getId());

		Resources rs = getResources();
		// Each URL is the start fragment, the video id, a quality fragment, a timestamp and the
		// end fragment. The timestamp keeps the first 10 digits of the 13-digit millisecond clock,
		// which is the time in whole seconds. All three stay fixed until the next refresh.
		url_norm = rs.getString(R.string.play_url_start)
				+ mVideo.getId()
				+ rs.getString(R.string.play_url_norm)
				+ (System.currentTimeMillis() + "").substring(0, 10)
				+ rs.getString(R.string.play_url_end);
		url_high = rs.getString(R.string.play_url_start)
				+ mVideo.getId()
				+ rs.getString(R.string.play_url_high)
				+ (System.currentTimeMillis() + "").substring(0, 10)
				+ rs.getString(R.string.play_url_end);
		url_high2 = rs.getString(R.string.play_url_start)
				+ mVideo.getId()
				+ rs.getString(R.string.play_url_high2)
				+ (System.currentTimeMillis() + "").substring(0, 10)
				+ rs.getString(R.string.play_url_end);

		// 刷新用户信息
		refreshUser();

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		Logger.d("VideoDetailActivity->initView");

		tv_toast = (TextView) findViewById(R.id.tv_toast);
		pb_load = (ProgressBar) findViewById(R.id.pb_load);

		fl_load = (FrameLayout) findViewById(R.id.fl_load);
		tv_buffer_progress = (TextView) findViewById(R.id.tv_buffer_progress);

		rl_play = (RelativeLayout) findViewById(R.id.rl_play);

		// The inline player gets a 5:3 box from the screen width, for example 1080 px wide gives
		// 648 px tall.
		int height = metrics.widthPixels * 3 / 5;
		ViewGroup.LayoutParams lp = rl_play.getLayoutParams();
		lp.height = height;
		rl_play.setLayoutParams(lp);

		initPreview();

		vitamio_play = (VHVideoView) findViewById(R.id.vvv_play);

		mVitamioController = new VHMediaController(this);
		mVitamioController.setTitle(mVideo.getTitle());
		mVitamioController.onScreenChanged(true);
		mVitamioController.setmVideo(mVideo);
		mVitamioController.setOnPlayListener(this);

		vitamio_play.setMediaController(mVitamioController);
		vitamio_play.setOnInfoListener(this);

		// ///////界面相关初始化//////

		if (mVideoDetailFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.remove(mVideoDetailFragment).commit();
		}

		((ViewGroup) findViewById(R.id.fl_content)).removeAllViews();
		mVideoDetailFragment = new VideoDetailFragment();
		mVideoDetailFragment.setArguments(mBundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, mVideoDetailFragment).commit();

		new FavoriteControllerHelp(
				findViewById(R.id.favorite_controller), mVideo);
		findViewById(R.id.btn_down_norm).setOnClickListener(mNormDownListener);
		findViewById(R.id.btn_down_high).setOnClickListener(mHighDownListener);
		findViewById(R.id.btn_down_super).setOnClickListener(mSuperDownListener);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// When the engine is not ready, a progress dialog stays up while the install task
		// initializes it off the main thread. install is a single AsyncTask instance, and Android
		// lets an AsyncTask object execute only once.
		if (!Vitamio.isInitialized(this)) {
			dialog = RollProgressDialog.showNetDialog(this, false,
					"正在初始化播放引擎，请稍候一会儿...");
			install.execute(this);
		}

	}

	@Override
	public void onBackPressed() {
		// In full screen, back only returns to the inline player; from the inline player it
		// records history and then leaves.
		if (!isSmallPlay()) {
			gotoSmallPlay(true);
		} else {
			currentPosition = vitamio_play.getCurrentPosition();
			// History is written only for positions above 5 ms, with the current user and video
			// details; mUser must be set here.
			if (currentPosition > 5) {
				History history = new History();
				history.setLast_look_time(System.currentTimeMillis());
				history.setLast_position(currentPosition);
				history.setPublish_time(mVideo.getPublished());
				history.setUser_id(mUser.getId());
				history.setVideo_link(mVideo.getLink());
				history.setUser_name(mUser.getName());
				history.setVideo_durition(mVideo.getDuration());
				history.setVideo_id(mVideo.getId());
				history.setVideo_name(mVideo.getTitle());
				history.setVideo_thumbnail(mVideo.getThumbnail());
				DBFavoriteUtil.createOrUpdate(history);
			}
			super.onBackPressed();
		}

	}

	/**
	 * 操纵播放界面的大小<br />
	 * true 小屏幕slave播放 false 大屏幕master播放
	 * 
	 * @param small
	 */
	public void gotoSmallPlay(boolean small) {
		Logger.d("VideoDetailActivity->gotoSmallPlay " + small);
		mVitamioController.onScreenChanged(small);
		isSmall = small;
		// Full screen hides the system bars and the detail area, sizes the player to the longer
		// screen side by the shorter one, then forces landscape. Taking min and max makes the box
		// independent of the orientation metrics was read in: a 1080x1920 screen gives 1920x1080.
		if (!small) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			findViewById(R.id.fl_content).setVisibility(View.GONE);
			findViewById(R.id.v_line_1).setVisibility(View.GONE);
			int height;
			if (metrics.widthPixels < metrics.heightPixels)
				height = metrics.widthPixels;
			else
				height = metrics.heightPixels;
			ViewGroup.LayoutParams lp = rl_play.getLayoutParams();
			lp.width = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels
					: metrics.heightPixels;
			lp.height = height;
			rl_play.setLayoutParams(lp);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			findViewById(R.id.fl_content).setVisibility(View.VISIBLE);
			findViewById(R.id.v_line_1).setVisibility(View.VISIBLE);
			// Inline mode takes the shorter side as width and three fifths of it as height, so
			// 1080x1920 gives 1080x648, in portrait.
			int height = ((metrics.widthPixels < metrics.heightPixels) ? metrics.widthPixels
					: metrics.heightPixels)
					* 3 / 5;
			ViewGroup.LayoutParams lp = rl_play.getLayoutParams();
			lp.width = (metrics.widthPixels < metrics.heightPixels) ? metrics.widthPixels
					: metrics.heightPixels;
			lp.height = height;
			rl_play.setLayoutParams(lp);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	/**
	 * vitamio播放
	 * 
	 * @param url
	 */
	private void playinvitamio(String url) {
		playinvitamio(url, 0);
	}

	/**
	 * vitamio播放
	 * 
	 * @param url
	 */
	private void playinvitamio(String url, long seek) {
		Logger.d("将要播放的地址-> " + url);

		// Stopping first drops any stream already loaded, and the loading overlay stays until the
		// prepared listener hides it. All listeners are re-attached on every call.
		vitamio_play.stopPlayback();
		vitamio_play.hidMediaController();
		fl_load.setVisibility(View.VISIBLE);
		vitamio_play.requestFocus();
		vitamio_play
				.setOnCompletionListener(mVitamioCompletionListener);
		vitamio_play.setOnPreparedListener(mVitamioOnPreparedListener);
		vitamio_play
				.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		vitamio_play.setOnErrorListener(mOnErrorListener);
		vitamio_play.setVideoURI(Uri.parse(url));
		vitamio_play.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		vitamio_play.setBufferSize(768);
		// The seek is issued right after the URI is set, ahead of the prepared callback that
		// starts playback.
		vitamio_play.seekTo(seek);
	}

	/**
	 * 播放模式切换
	 * 
	 * @param zoom
	 */
	public void onZoom(int zoom) {
		vitamio_play.setVideoLayout(zoom, 0);
	}

	MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger.d("播放视频时出现了错误->what is " + what + "  extra is " + extra);
			// The switch is on what, the code the MEDIA_ERROR constants name. Every branch ends
			// with state = Error, and returning true keeps the player from raising its own completion.
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				ToastShow.showMessage("视频播放失败");
				break;
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				ToastShow.showMessage("该视频暂时不支持~");
				// 继续执行默认处理

			default:
				if (!Vitamio.isInitialized(VideoDetailActivity.this)) {
					Vitamio.initialize(VideoDetailActivity.this);
				}
				ToastShow.showMessage("无法播放该视频，请重启应用再试试");
				break;
			}

			state = Error;
			return true;
		}
	};

	/**
	 * Plays one segment of a segmented definition. The parameter currentPosition shadows the field
	 * and is the overall position in milliseconds; the segment lists come from the download lookup
	 * callbacks and must hold at least one path for the chosen type.
	 */
	private void playinvitamio(OnPlayListener.Type type, long currentPosition) {
		this.mType = type;
		List<Path> paths = null;
		String url;
		long seek = currentPosition;
		switch (type) {
		case HD2:
			paths = mSearchesPlayPathHd2Result.getPaths();
			break;
		case MP4HD:
			paths = mSearchesPlayPathMP4Result.getPaths();
			break;
		case GPHD:
			// GPHD plays only the first path, starting at the position argument, and marks
			// currentPage as -1 because no segment index applies.
			currentPage = -1;
			playinvitamio(mSearchesPlayPath3GPHDResult.getPaths().get(0)
					.getUrl(), currentPosition);
			return;
		}

		// 获取当前进度所在的分段
		long seconds = 0;
		url = paths.get(0).getUrl();
		for (int i = 0; i < paths.size(); i++) {
			seconds += paths.get(i).getSeconds() * 1000;
			if (seconds > currentPosition) {
				url = paths.get(i).getUrl();
				seek = currentPosition - seconds + paths.get(i).getSeconds()
						* 1000;
				currentPage = i;
				break;
			}
		}
		vitamio_play.setVisibility(View.VISIBLE);
		playinvitamio(url, seek);
		// this. targets the field, not the parameter of the same name.
		this.currentPosition = -1;
	}

	MediaPlayer.OnCompletionListener mVitamioCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Completion finishes nothing; the player is paused and rewound to the start.
			mp.pause();
			mp.seekTo(0);
		}
	};

	MediaPlayer.OnPreparedListener mVitamioOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.setScreenOnWhilePlaying(true);
			vitamio_play.requestFocus();
			// The controller is shown automatically only for the first preparation, while state is
			// still Ide; after a switch or an error it stays as the user left it.
			if (state == Ide) {
				mVitamioController.show();
			}
			state = Playing;
			fl_load.setVisibility(View.GONE);
			vitamio_play.start();
		}
	};
	MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer player, int percent) {
			tv_buffer_progress.setText(percent + "%");
		}
	};

	public void download() {
		// Queues a type 1 entry for this video directly, with no play-path lookup and no stored
		// record.
		VideoDInfo dinfo = new VideoDInfo();
		dinfo.setVideo(mVideo);
		dinfo.setType(1);
		TaskQue.getQue(this).add(dinfo);
	}

	// 播放 相关

	private final int Stop = -1, Ide = 0, Loading = 1, Playing = 2,
			Error = -2;

	/**
	 * Moves from Ide to Playing in the prepared listener and to Error in the error listener; only
	 * these three values are assigned in this class.
	 */
	private int state = Ide;

	private final int MSG_WHAT_REFRESH_PRO = 100, MSG_WHAT_LOADED = -100;

	/**
	 * 播放窗口视图状态
	 */
	private boolean isSmall = true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations only re-fit the video to the resized view; the box itself is sized by
		// gotoSmallPlay.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			vitamio_play.refreshVideoLayout();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			vitamio_play.refreshVideoLayout();
		}
	}

	public boolean isSmallPlay() {
		return isSmall;
	}

	private int currentPage;

	BaseGetAsyncTask.CallBack mPlayPathSearchCallBack3GP;

	private Type mType = Type.NONE;

	/**
	 * 切换清晰度播放，并记住所选清晰度
	 * 
	 * @param type
	 */
	@Override
	public void onPlay(OnPlayListener.Type type) {
		// Ignored when the definition is already active. The overlay shows "切换中" only when
		// switching from a definition that was playing, not on the first play.
		if (type != mType) {
			fl_load.setVisibility(View.VISIBLE);
			if (mType != Type.NONE) {
				tv_buffer_progress.setText("切换中");
			}
			vitamio_play.setBackgroundColor(Color.BLACK);
			// The position is read before the source changes, so the new definition opens at the
			// same point; the switch below reads it again for any active definition.
			currentPosition = vitamio_play.getCurrentPosition();
			switch (mType) {
			case HD2:
			case MP4HD:
			case GPHD:
				currentPosition = vitamio_play.getCurrentPosition();
				break;
			default:
				break;
			}
			mType = type;
			// Each branch plays the whole-stream URL from initDate and stores the code that
			// onFirstPlay and the M3U8 callback read on later visits.
			switch (type) {
			case HD2:
				playinvitamio(url_high2, currentPosition);
				WorkInfo.put("play_type", 2);
				break;
			case MP4HD:
				playinvitamio(url_high, currentPosition);
				WorkInfo.put("play_type", 1);
				break;
			case GPHD:
				playinvitamio(url_norm, currentPosition);
				WorkInfo.put("play_type", 0);
				break;
			default:
				break;
			}
			mVitamioController.setDefinition(mType);
		}
	}

	@Override
	public void onPlay(OnPlayListener.Type type, int position) {
		// Turns a segment index into an overall start time and hands it to playinvitamio(Type,
		// long), which maps it back to that segment at offset 0. With segments of 120 and 180 s,
		// index 2 gives 300000 ms. The index must not exceed the number of paths, and types other
		// than HD2 and MP4HD only update currentPage.
		currentPage = position;
		int seek;
		switch (type) {
		case HD2:
			seek = 0;
			List<Path> paths = mSearchesPlayPathHd2Result.getPaths();
			for (int i = 0; i < position; i++) {
				seek += paths.get(i).getSeconds() * 1000;
			}
			playinvitamio(type, seek);
			break;
		case MP4HD:
			seek = 0;
			paths = mSearchesPlayPathMP4Result.getPaths();
			for (int i = 0; i < position; i++) {
				seek += paths.get(i).getSeconds() * 1000;
			}
			playinvitamio(type, seek);
			break;
		}
	}

	private void stopPlayer() {
		if (vitamio_play != null) {
			vitamio_play.pause();
		}
	}

	private void startPlayer() {
		if (vitamio_play != null) {
			vitamio_play.start();
		}
	}

	private boolean isPlaying() {
		return vitamio_play != null && vitamio_play.isPlaying();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		switch (what) {
		// Buffering start pauses a playing stream and remembers to restart it; buffering end
		// restarts only in that case, so a stream paused by the user stays paused. The loading
		// overlay follows both events.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (isPlaying()) {
				stopPlayer();
				needResume = true;
			}

			fl_load.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (needResume)
				startPlayer();
			needResume = false;
			fl_load.setVisibility(View.GONE);
			break;
		}
		// Returning true marks every info event as handled.
		return true;
	}

	private BaseGetAsyncTask mPlayPathHdTask, mPlayPathHd2Task,
			mPlayPath3GPTask;

	BaseGetAsyncTask.CallBack mPlayPathSearchCallBackM3U8;

	private BaseGetAsyncTask mPlayPathM3U8Task;

	private SearchesPlayPathResult mPlayPathM3U8Result;

	private void refreshUser() {

		// A lookup runs only for a user without an avatar; the result is stored in the database
		// and the mUser field is not changed. Failures are dropped.
		if (mUser != null
				&& (mUser.getAvatar() == null || mUser.getAvatar().equals(""))) {
			UsersShow message = new UsersShow();
			message.setUser_id(mUser.getId());

			new BasePostAsyncTask(new BasePostAsyncTask.CallBack() {

				@Override
				public void onResult(JSONCreator result) {
					if (result != null && !(result instanceof ErrorException)) {
						User user = (User) result;
						DBCommonHelp.creatOrUpdate(user);
					}
				}

				@Override
				public JSONCreator onCreate() {
					return new User();
				}

			}).execute(message);

		}
	}

	{
		// On success plays the saved definition, using the same mapping as onFirstPlay. On failure
		// it issues a new format 6 request with this same callback, so failed requests repeat with
		// no limit.
		mPlayPathSearchCallBackM3U8 = new BaseGetAsyncTask.CallBack() {

			@Override
			public void onResult(JSONCreator result) {
				if (result != null && !(result instanceof ErrorException)) {
					mPlayPathM3U8Result = (SearchesPlayPathResult) result;
					switch (WorkInfo.getInt("play_type")) {
					case 0:
						onPlay(Type.GPHD);
						break;
					case 1:
						onPlay(Type.MP4HD);
						break;
					case 2:
						onPlay(Type.HD2);
						break;

					default:
						onPlay(Type.GPHD);
						break;
					}
				} else {
					// 请求失败则重新请求m3u8地址
					SearchesPlayPath message = new SearchesPlayPath();
					message.setFormat(6);
					message.setVideo_id(mVideo.getId());
					mPlayPathM3U8Task = new BaseGetAsyncTask(
							mPlayPathSearchCallBackM3U8);
					mPlayPathM3U8Task.execute(message);
				}
			}

			@Override
			public JSONCreator onCreate() {
				return new SearchesPlayPathResult();
			}
		};
	}

	AlertDialog dialog;

	/**
	 * Initializes the engine off the main thread, then dismisses the progress dialog and sets the
	 * volume stream on the main thread. params[0] is the activity passed in from initView.
	 */
	AsyncTask<Context, Void, Boolean> install = new AsyncTask<Context, Void, Boolean>() {

		protected Boolean doInBackground(Context... params) {
			if (!Vitamio.isInitialized(params[0])) {
				Vitamio.initialize(params[0]);
			}
			return null;
		}

		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	};

	private VolumAndBrightnessPopupWindow mPopupWindow;

	/**
	 * 离线缓存按钮监听
	 */
	{

		{
			mNormDownListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A lookup starts only while no lookup task is held. The callback clears the
					// task after a failure, so the button works again, and keeps it after success
					// or an empty list, so later taps do nothing. Formats 4, 1 and 7 match the
					// record types the callbacks write.
					if (!normDownloading && mPlayPath3GPTask == null) {
						mPlayPath3GPTask = new BaseGetAsyncTask(
								mPlayPathSearchCallBack3GP);

						SearchesPlayPath message = new SearchesPlayPath();
						message.setFormat(4);
						message.setVideo_id(mVideo.getId());
						mPlayPath3GPTask.execute(message);

					}
				}
			};

			mHighDownListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!hignDownloading) {

						if (mPlayPathHdTask == null) {

							mPlayPathHdTask = new BaseGetAsyncTask(
									mPlayPathSearchCallBackhd);

							SearchesPlayPath messagehd = new SearchesPlayPath();
							messagehd
									.setFormat(1);
							messagehd.setVideo_id(mVideo.getId());

							mPlayPathHdTask.execute(messagehd);
						}
					}

				}
			};

			mSuperDownListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mPlayPathHd2Task == null
							&& !superDownloading) {
						mPlayPathHd2Task = new BaseGetAsyncTask(
								mPlayPathSearchCallBackhd2);

						SearchesPlayPath message = new SearchesPlayPath();
						message.setFormat(7);
						message.setVideo_id(mVideo.getId());
						mPlayPathHd2Task.execute(message);
					}

				}

			};

		}

	}

	private BaseGetAsyncTask.CallBack mPlayPathSearchCallBackhd22;

	private BaseGetAsyncTask.CallBack mPlayPathSearchCallBackhd2;

	private BaseGetAsyncTask.CallBack mPlayPathSearchCallBackhd;

	private SearchesPlayPathHd2Result mSearchesPlayPathHd2Result;

	private SearchesPlayPathMP4Result mSearchesPlayPathMP4Result;

	private SearchesPlayPath3GPHDResult mSearchesPlayPath3GPHDResult;

	View.OnClickListener mNormDownListener, mHighDownListener,
			mSuperDownListener;

	/**
	 * Checked by the three download buttons before they request a lookup.
	 */
	boolean normDownloading = false, superDownloading = false,
			hignDownloading = false;

	{
		// Builds a super-definition record from the summed path sizes and keeps it in
		// supeVideoDInfo, without storing or queueing it. A failed lookup clears mPlayPathHd2Task.
		mPlayPathSearchCallBackhd22 = new BaseGetAsyncTask.CallBack() {

			@Override
			public JSONCreator onCreate() {
				return new SearchesPlayPathHd2Result();
			}

			@Override
			public void onResult(JSONCreator result) {
				if (result != null && !(result instanceof ErrorException)) {
					mSearchesPlayPathHd2Result = (SearchesPlayPathHd2Result) result;
					if (mSearchesPlayPathHd2Result.getPaths().size() > 0) {
						int size = 0;

						for (Path playpath : mSearchesPlayPathHd2Result
								.getPaths()) {
							size += playpath.getSize();
						}

						VideoDInfo dinfo = new VideoDInfo();
						dinfo.setVideo_size(size);
						dinfo.setType(7);
						dinfo.setVideo_content(mVideo.getContent());
						dinfo.setVideo_id(mVideo.getId());
						dinfo.setVideo(mVideo);
						supeVideoDInfo = dinfo;
					}
				} else {
					mPlayPathHd2Task = null;
				}
			}

		};

		// On success with paths, sums the segment sizes, stores the record if it does not already
		// exist and queues it; it also keeps the segment list that HD2 segment playback reads.
		mPlayPathSearchCallBackhd2 = new BaseGetAsyncTask.CallBack() {

			@Override
			public void onResult(JSONCreator result) {
				if (result != null && !(result instanceof ErrorException)) {
					mSearchesPlayPathHd2Result = (SearchesPlayPathHd2Result) result;
					if (mSearchesPlayPathHd2Result.getPaths().size() > 0) {
						int size = 0;

						for (Path playpath : mSearchesPlayPathHd2Result
								.getPaths()) {
							size += playpath.getSize();
						}

						VideoDInfo dinfo = new VideoDInfo();
						dinfo.setVideo_size(size);
						dinfo.setType(7);
						dinfo.setVideo_content(mVideo.getContent());
						dinfo.setVideo_id(mVideo.getId());
						dinfo.setVideo(mVideo);
						// Only a record returned by createIfNotExists is queued and announced; a
						// null result ends quietly.
						dinfo = DBDownloadUtil.createIfNotExists(dinfo);
						if (dinfo != null) {
							TaskQue.getQue(VideoDetailActivity.this).add(dinfo);
							supeVideoDInfo = dinfo;
							ToastShow.showMessage("已将超清视频加入缓存列表");
							MobclickAgent.onEvent(VideoDetailActivity.this,
									"down_high", "【高清】" + mVideo.getTitle());
						}
					} else {
						// An empty list leaves mPlayPathHd2Task set, so the super button stays
						// inactive until the next refresh.
						ToastShow.showMessage("该视频无超清缓存资源，换其他资源试试吧。");
						return;
					}

				} else {
					ToastShow.showMessage("添加超清缓存失败");
					mPlayPathHd2Task = null;
				}
			}

			@Override
			public JSONCreator onCreate() {
				return new SearchesPlayPathHd2Result();
			}
		};

		// Same flow for the MP4 list with type 1, filling highVideoDInfo and the list that MP4HD
		// segment playback reads.
		mPlayPathSearchCallBackhd = new BaseGetAsyncTask.CallBack() {

			@Override
			public void onResult(JSONCreator result) {
				if (result != null && !(result instanceof ErrorException)) {
					mSearchesPlayPathMP4Result = (SearchesPlayPathMP4Result) result;
					if (mSearchesPlayPathMP4Result.getPaths().size() > 0) {
						int size = 0;

						for (Path playpath : mSearchesPlayPathMP4Result
								.getPaths()) {
							size += playpath.getSize();
						}

						VideoDInfo dinfo = new VideoDInfo();
						dinfo.setVideo_size(size);
						dinfo.setType(1);
						dinfo.setVideo_content(mVideo.getContent());
						dinfo.setVideo_id(mVideo.getId());
						dinfo.setVideo(mVideo);
						dinfo = DBDownloadUtil.createIfNotExists(dinfo);
						if (dinfo != null) {
							TaskQue.getQue(VideoDetailActivity.this).add(dinfo);
							highVideoDInfo = dinfo;
							ToastShow.showMessage("已将高清视频加入缓存列表");
							MobclickAgent.onEvent(VideoDetailActivity.this,
									"down_mp4", "【高清】" + mVideo.getTitle());
						}
					} else {
						ToastShow.showMessage("该视频无高清缓存资源，换其他资源试试吧。");
						return;
					}

				} else {
					ToastShow.showMessage("添加高清缓存失败");
					mPlayPathHdTask = null;
				}
			}

			@Override
			public JSONCreator onCreate() {
				return new SearchesPlayPathMP4Result();
			}
		};

		// Same flow for the 3GP list with type 4, filling normVideoDInfo and the list whose first
		// path GPHD playback uses.
		mPlayPathSearchCallBack3GP = new BaseGetAsyncTask.CallBack() {

			@Override
			public void onResult(JSONCreator result) {
				Logger.d("" + result);
				if (result != null && !(result instanceof ErrorException)) {
					mSearchesPlayPath3GPHDResult = (SearchesPlayPath3GPHDResult) result;
					if (mSearchesPlayPath3GPHDResult.getPaths().size() > 0) {
						int size = 0;

						for (Path playpath : mSearchesPlayPath3GPHDResult
								.getPaths()) {
							size += playpath.getSize();
						}

						VideoDInfo dinfo = new VideoDInfo();
						dinfo.setVideo_size(size);
						dinfo.setType(4);
						dinfo.setVideo_content(mVideo.getContent());
						dinfo.setVideo_id(mVideo.getId());
						dinfo.setVideo(mVideo);
						dinfo = DBDownloadUtil.createIfNotExists(dinfo);
						if (dinfo != null) {
							TaskQue.getQue(VideoDetailActivity.this).add(dinfo);
							normVideoDInfo = dinfo;

							ToastShow.showMessage("已将普清视频加入缓存列表");
							MobclickAgent.onEvent(VideoDetailActivity.this,
									"down_norm", "【标清】" + mVideo.getTitle());
						}
					} else {
						ToastShow.showMessage("该视频无普清缓存资源，换其他资源试试吧。");
						return;
					}

				} else {
					ToastShow.showMessage("添加普清缓存失败");
					mPlayPath3GPTask = null;
				}
			}

			@Override
			public JSONCreator onCreate() {
				return new SearchesPlayPath3GPHDResult();
			}

		};
	}

}
