/*
 * Shows the videos still being cached, as loaded from the download database, with per-row
 * progress, state, quality and a pause/resume toggle, plus a label for free storage space. A Timer
 * thread recomputes the space text into sd_space every 3 seconds. A Handler loop on the fragment's
 * Looper, running only between onResume and onPause, reloads the list once a second and copies
 * sd_space into the label. The edit button swaps between two listeners to toggle a mode in which
 * rows show a delete icon and row taps are disabled. Tapping a row with more than 2 MB cached
 * opens a player with one path per downloaded segment.
 */
package cn.kd.dota.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.app.activity.ActiviyPlayInDownloading;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBDownloadUtil;
import cn.kd.dota.download.TaskQue;
import cn.kd.dota.download.VideoDInfo;
import cn.kd.dota.util.FileUtil;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.bean.Path;
import cn.dratalin.bean.Video;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在缓存
 */
@SuppressLint("NewApi")
public class FragmentDownloading extends Fragment{
	
	/**
	 * Message code for the self-rescheduling refresh loop: each handled message refreshes once and
	 * posts the next one, so the loop runs until its pending message is removed.
	 */
	final int INV=10011001;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
	 * refreshDinfo runs there.
	 */
	Handler mhandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INV:
				refreshDinfo();
				// Reposting after each refresh keeps a one-second cadence; without it the list
				// would update only once per resume.
				mhandler.sendEmptyMessageDelayed(INV, 1000);
				break;
			default:
				break;
			}
		};
	};
	ImageLoader imageLoader = ImageLoader.getInstance();
	// 下载空间
	private String sd_space = "SD卡剩余内存：";
	// 缓存视频数据
	private ArrayList<VideoDInfo> dinginfos = new ArrayList<VideoDInfo>();
	private TextView tv_space;
	// 正在缓存listview
	private ListView lv_downloading;
	// SD卡空间刷新计时器
	private Timer timer;
	/**
	 * True while edit mode is on; getView reads it on every bind to show or hide each row's delete
	 * icon.
	 */
	private boolean isEdited = false;
	private Button bt_edit;
	private Drawable drawable_ok;
	private Drawable drawable_edit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.box_fragment_downloading,
				null);
		// Restoring the last space text lets the label show it before the timer's first result
		// reaches the view.
		if (savedInstanceState != null) {
			sd_space = savedInstanceState.getString("sd_space", "SD卡剩余内存：");
		}

		// Data is loaded before initView, so the adapter already has rows when it is attached.
		initDate();
		initView(v);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Removing first keeps a single chain of messages if a message is still queued, which
		// would otherwise double the refresh rate.
		mhandler.removeMessages(INV);
		mhandler.sendEmptyMessageDelayed(INV, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the loop while the fragment is paused, since each refresh touches the label and
		// the adapter.
		mhandler.removeMessages(INV);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer is made with the view, so it ends with it.
		timer.cancel();
	}
	/**
	 * 保存SD卡空间文本
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("sd_space", sd_space);
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// Replaces the list reference, which happens only before the adapter is attached; later
		// refreshes clear and refill this same list instead.
		dinginfos=DBDownloadUtil.getAllDownloading();
	}
	/**
	 * 刷新缓存列表
	 */
	private void refreshDinfo(){
		// The list is refilled in place because the adapter and every click listener read
		// dinginfos directly. The sd_space value written by the timer thread reaches the label
		// only here, on the handler's thread.
		dinginfos.clear();
		dinginfos.addAll(DBDownloadUtil.getAllDownloading());
		tv_space.setText(sd_space);
		mDownloadingAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(View v) {

		// 初始化编辑按钮
		drawable_ok = getResources().getDrawable(R.drawable.box_follower_ok);
		// The cast requires box_follower_ok to be a bitmap drawable. Both icons get that bitmap's
		// size as bounds, which setCompoundDrawables needs, so the two icons occupy the same box.
		Bitmap bm = ((BitmapDrawable) drawable_ok).getBitmap();
		drawable_ok.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		drawable_edit = getResources()
				.getDrawable(R.drawable.box_follower_edit);
		drawable_edit.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		bt_edit = (Button) v.findViewById(R.id.bt_edit);
		bt_edit.setOnClickListener(onEditClickListener);
		// 初始化SD卡剩余容量
		tv_space = (TextView) v.findViewById(R.id.tv_space);
		tv_space.setText(sd_space);
		// 下载中的视频
		lv_downloading = (ListView) v
				.findViewById(R.id.lv_downloading_videos);
		lv_downloading.setAdapter(mDownloadingAdapter);

		// 设置时钟刷新SD卡空间
		timer = new Timer();
		// Runs on the Timer's own thread at once and then every 3000 ms; it only rewrites the
		// sd_space string, which the handler loop later shows.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				String path = FileUtil.getDownloadPath();
				if (path != null) {
					String space = FileUtil.showFileAvailableSpace(path);
					sd_space = "SD卡剩余内存：" + space;
				} else {
					sd_space = "没有检测到SD卡";
				}
			}
		}, 0, 3000);

		lv_downloading.setOnItemClickListener(mDownloadingClickListener);

	}

	/**
	 * Entering edit mode switches the button's text, icon and listener, detaches row taps so a tap
	 * cannot start playback, and redraws so delete icons appear.
	 */
	private View.OnClickListener onEditClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bt_edit.setText("完成");
			bt_edit.setCompoundDrawables(drawable_ok, null, null, null);
			bt_edit.setOnClickListener(onCancelClickListener);
			lv_downloading.setOnItemClickListener(null);
			isEdited = true;
			mDownloadingAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Reverses each step of onEditClickListener, restoring row taps and hiding the delete icons.
	 */
	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bt_edit.setText("编辑");
			bt_edit.setCompoundDrawables(drawable_edit, null, null, null);
			bt_edit.setOnClickListener(onEditClickListener);
			lv_downloading.setOnItemClickListener(mDownloadingClickListener);
			isEdited = false;
			mDownloadingAdapter.notifyDataSetChanged();
		}
	};
	
	// 正在缓存listview点击监听器
	AdapterView.OnItemClickListener mDownloadingClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The size test lets only rows with more than 2,097,152 bytes cached start playback;
			// at or below that, a tap does nothing.
			final VideoDInfo info = dinginfos.get(position);
			// 已缓存超过2MB才可播放
			if(info.getDownload_size()>1024*1024*2){
				// 点击播放
				Intent intent = new Intent(getActivity(),
						ActiviyPlayInDownloading.class);
				ArrayList<Path> paths = new ArrayList<Path>();
				// Content holds comma-separated segment durations in seconds, and getSizeContent
				// holds the matching sizes. Segment i, counted from 1, pairs ss[i-1] with
				// sizes[i-1] and with file number i. For example, "300,240" with "1000,800" gives
				// two Paths. A non-numeric entry throws NumberFormatException, and fewer sizes
				// than durations throws ArrayIndexOutOfBoundsException.
				String ss[] = info.getContent().split(",");
				String sizes[] = info.getSizeContent().split(",");
				int i = 1;
				for (String s : ss) {
					Path path = new Path();
					path.setSeconds(Integer.parseInt(s));
					path.setSize(Integer.parseInt(sizes[i-1]));
					path.setUrl(FileUtil.getFileDownloadPath(info,
							i++));
					paths.add(path);
				}
				// The player receives the record id, the segment list and the title as extras.
				intent.putExtra("info_id",info.getId());
				intent.putParcelableArrayListExtra("paths", paths);
				intent.putExtra("title", info.getVideo().getTitle());
				startActivity(intent);
			}
		}
	};

	// 正在缓存adapter
	BaseAdapter mDownloadingAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;
			// A recycled row reuses its holder, and initClick installs listeners only once per
			// inflated view. Those listeners read vh.position at click time, so it must be
			// reassigned on every bind or clicks act on a stale row.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.box_download_item, null);
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				vh.iv_preview = (ImageView) convertView
						.findViewById(R.id.iv_preview);
				vh.tv_total_time = (TextView) convertView
						.findViewById(R.id.tv_total_time);
				vh.pb_download = (ProgressBar) convertView
						.findViewById(R.id.pb_download);
				// A maximum of 1000 gives per-mille resolution for the ratio computed below.
				vh.pb_download.setMax(1000);
				vh.iv_download_state = (ImageView) convertView
						.findViewById(R.id.iv_download_state);
				vh.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				vh.tv_progress = (TextView) convertView
						.findViewById(R.id.tv_progress);
				vh.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				vh.tv_publish_time = (TextView) convertView
						.findViewById(R.id.tv_publish_time);
				vh.tv_author = (TextView) convertView
						.findViewById(R.id.tv_author);
				vh.iv_edit_delete = (ImageView) convertView
						.findViewById(R.id.iv_edit_delete);
				vh.initClick();
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.position = position;
			VideoDInfo info = dinginfos.get(position);
			Video video = info.getVideo();
			vh.tv_title.setText(video.getTitle());
			vh.tv_author
					.setText(video.getUser() == null ? "" : video
							.getUser().getName());
			vh.tv_publish_time.setText(video.getPublished());
			// Type 1 shows 高, type 4 shows 标, and any other value shows 超.
			vh.tv_type
					.setText(info.getType() == 1 ? "高"
							: (info.getType() == 4 ? "标" : "超"));
			// For example, 3 MB of 12 MB gives 250, a quarter-filled bar. A video_size of 0 yields
			// Infinity, or NaN when both sizes are 0, which the cast turns into Integer.MAX_VALUE
			// or 0.
			vh.pb_download.setProgress((int) (info
					.getDownload_size() * 1000f / info
					.getVideo_size()));
			vh.tv_total_time
					.setText(stringForTime(video.getDuration()));
			vh.tv_progress.setText(FileUtil
					.showFileSize(dinginfos.get(position)
							.getDownload_size())
					+ "/"
					+ FileUtil.showFileSize(info.getVideo_size()));
			// Only states -10, 0, 1 and 2 are mapped; any other value leaves the text and icon
			// from whichever row this view last showed.
			switch (info.getState()) {
			case -10:
				vh.tv_state.setText("下载失败");
				vh.iv_download_state.setImageResource(R.drawable.av_pause);
				break;
			case 0:
				vh.tv_state.setText("已暂停");
				vh.iv_download_state
						.setImageResource(R.drawable.av_play_light);
				break;
			case 1:
				vh.tv_state.setText("排队中");
				vh.iv_download_state
						.setImageResource(R.drawable.av_pause_light);
				break;
			case 2:
				vh.tv_state.setText("下载中");
				vh.iv_download_state
						.setImageResource(R.drawable.av_pause_light);
				break;

			}

			if (isEdited) {
				vh.iv_edit_delete.setVisibility(View.VISIBLE);
			} else {
				vh.iv_edit_delete.setVisibility(View.GONE);
			}
			// Universal Image Loader fetches the thumbnail asynchronously into the recycled
			// ImageView, using WorkInfo's shared options and display listener.
			imageLoader.displayImage(video.getThumbnail(),
					vh.iv_preview, WorkInfo.preview_options,new WorkInfo.AnimateFirstDisplayListener(500));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the VideoDInfo; every handler here reads dinginfos
			// directly.
			return position;
		}

		@Override
		public int getCount() {
			return dinginfos.size();
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored instead of being passed to BaseAdapter.
			if(observer!=null){
				super.unregisterDataSetObserver(observer);
			}
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_author;
			TextView tv_publish_time;
			ImageView iv_preview;
			TextView tv_total_time;
			TextView tv_type;
			TextView tv_progress;
			TextView tv_state;
			ImageView iv_download_state;
			ProgressBar pb_download;
			private ImageView iv_edit_delete;
			int position;

			void initClick() {
				iv_download_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoDInfo info = dinginfos.get(position);
						// 状态2为下载中
						if (info.getState() == 2) {
							iv_download_state
									.setImageResource(R.drawable.av_play_light);
							TaskQue.getQue(getActivity()).pause(info);
						} else {
							iv_download_state
									.setImageResource(R.drawable.av_pause_light);
							TaskQue.getQue(getActivity()).start(info);
						}
					}
				});
				iv_edit_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final VideoDInfo info = dinginfos
								.get(position);

						android.app.AlertDialog.Builder dialog;
						// Below API 15 the dialog uses the default theme; from API 15 on it uses
						// Holo Light.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							dialog = new android.app.AlertDialog.Builder(
									getActivity());
						} else {
							dialog = new android.app.AlertDialog.Builder(
									getActivity(),
									android.app.AlertDialog.THEME_HOLO_LIGHT);
						}
						dialog.setTitle("删除提示");
						dialog.setMessage("要删除\"" + info.getVideo().getTitle()
								+ "\"吗？");
						dialog.setPositiveButton("删除",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										// The queue entry, the files and the list row are removed
										// only when the database delete reports success.
										if(DBDownloadUtil.delete(info)){
											TaskQue.getQue(getActivity())
											.delete(info);
											FileUtil.delete(info);
											dinginfos.remove(info);
											mDownloadingAdapter.notifyDataSetChanged();
										}
									}
								});
						dialog.setNegativeButton("取消", null);
						dialog.show();
					}
				});
			}
		}
	};

	// 正在缓存listview长按监听器
	AdapterView.OnItemLongClickListener mDownloadingLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final VideoDInfo info = dinginfos.get(position - 1);

			AlertDialog.Builder dialog;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				dialog = new AlertDialog.Builder(getActivity());
			} else {
				dialog = new AlertDialog.Builder(getActivity(),
						AlertDialog.THEME_HOLO_LIGHT);
			}
			dialog.setTitle("删除提示");
			dialog.setMessage("\u04aa\u027e\ufffd\ufffd\"" + info.getVideo().getTitle()
					+ "\"\ufffd\ufffd");
			dialog.setPositiveButton("\u027e\ufffd\ufffd",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							// Follows the same delete order as the row's delete icon, with an
							// added toast once the database delete succeeds.
							if(DBDownloadUtil.delete(info)){
								TaskQue.getQue(getActivity())
								.delete(info);
								ToastShow.showMessage("\u027e\ufffd\ufffd\u0279\ufffd");
								FileUtil.delete(info);
								dinginfos.remove(info);
								mDownloadingAdapter.notifyDataSetChanged();
							}
						}
					});
			dialog.setNegativeButton("\u0221\ufffd\ufffd", null);
			dialog.show();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	
	/**
	 * Formats a duration as H:MM:SS when it reaches an hour, otherwise as MM:SS; for example, 3725
	 * gives 1:02:05 and 125 gives 02:05.
	 */
	private String stringForTime(int totalSeconds) {
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}
}
