/*
 * Shows downloads in two swipeable lists, in-progress first and finished second, with a radio
 * group kept in step with the pager. Both lists are backed by dinginfos and dedinfos, which
 * refreshDinfo clears and reloads from DBDownloadUtil. A handler message re-posts itself each
 * second while the activity is resumed, so progress rows update live. Scrolling a list or swiping
 * the pager removes that message, and it is sent again once scrolling goes idle. A timer thread
 * builds the free-space text every two seconds, and refreshDinfo copies it to the screen. Taps
 * open playback, the state icon pauses or starts a task, and long presses delete a task after a
 * confirmation dialog.
 */
package cn.kd.dota.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.app.adapter.DownloadViewPagerAdapter;
import cn.kd.dota.base.BaseActivity;
import cn.kd.dota.db.DBDownloadUtil;
import cn.kd.dota.download.TaskQue;
import cn.kd.dota.download.VideoDInfo;
import cn.kd.dota.util.BitmapLoaderUtil;
import cn.kd.dota.util.FileUtil;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.bean.Path;
import cn.dratalin.bean.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ActivityDownload extends BaseActivity {

	private ViewPager vp_content;
	private RadioGroup rg_tab;
	
	/**
	 * Drives the per-second refresh. Only the INV message does work, and each one re-posts itself,
	 * so callers remove pending INV messages before sending to keep a single loop running.
	 */
	Handler mhandler;
	/**
	 * What-code of the refresh message; the value is only compared, never interpreted.
	 */
	final int INV = 10011001;
	RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
	ViewPager.OnPageChangeListener mOnpageChangeListener;
	BaseAdapter mDownloadedAdapter;
	BaseAdapter mDownloadingAdapter;

	AdapterView.OnItemClickListener mDownloadedClickListener;
	
	AdapterView.OnItemClickListener mDownloadingClickListener;
	
	AdapterView.OnItemLongClickListener mDownloadedLongClickListener;
	AdapterView.OnItemLongClickListener mDownloadingLongClickListener;
	AbsListView.OnScrollListener mOnScrollListener;
	
	/**
	 * Finished downloads. Created once in the constructor and refilled in place, because the
	 * adapters and listeners read this same instance.
	 */
	private ArrayList<VideoDInfo> dedinfos;
	/**
	 * In-progress downloads, kept under the same in-place rule as dedinfos.
	 */
	private ArrayList<VideoDInfo> dinginfos;
	
	private TextView tv_space;
	
	private ListView lv_downloading;
	private ListView lv_downloaded;
	
	/**
	 * Builds every listener and adapter before onCreate. They reach the views through fields
	 * assigned only in onCreate, so none of them may run earlier.
	 */
	public ActivityDownload() {
		mhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INV:
					refreshDinfo();
					// Re-posting after the refresh keeps the loop going until onPause or the start
					// of a scroll removes the message.
					mhandler.sendEmptyMessageDelayed(INV, 1000);
					break;

				default:
					break;
				}
			};
		};

		// 监听单选按钮组改变事件，当点击后需要更改ViewPager的页面
		mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_downloading:
					vp_content.setCurrentItem(0);
					break;
				case R.id.rb_downloaded:
					vp_content.setCurrentItem(1);
					break;
				}
			}
		};

		//监听ViewPager的页面切换，切换后更改单选按钮的选中状态
		//当滚动状态为SCROLL_STATE_IDLE（空闲）状态时，立即发送消息，刷新列表中的显示，
		//其他状态时，移除消息
		mOnpageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// The listener is detached while the button is checked; otherwise the check would
				// call setCurrentItem back into the pager for the page it just selected.
				rg_tab.setOnCheckedChangeListener(null);

				if (position == 0) {
					rg_tab.check(R.id.rb_downloading);
					
				} else {
					rg_tab.check(R.id.rb_downloaded);
				}

				rg_tab.setOnCheckedChangeListener(mOnCheckedChangeListener);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// On idle, any queued message is removed and a new one is sent at once, so exactly
				// one loop restarts. In other states the lists are not rebuilt while a page is
				// moving.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					mhandler.removeMessages(INV);
					mhandler.sendEmptyMessage(INV);
				} else {
					mhandler.removeMessages(INV);
				}
			}
		};

		mDownloadedAdapter = new BaseAdapter() {

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				// A null observer is ignored rather than passed to the superclass.
				if (observer != null) {
					super.unregisterDataSetObserver(observer);
				}
			}

			@Override
			public int getCount() {
				return dedinfos.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the VideoDInfo; callers read item data from
				// dedinfos directly.
				return position;
			}

			@Override
			public long getItemId(int id) {
				return id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder vh;
				// Rows are inflated once and their child views cached in a ViewHolder tag.
				// Recycled rows reuse that holder and are only rebound below.
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(ActivityDownload.this,
							R.layout.box_downloaded_item, null);

					vh.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);// 框内标题

					vh.iv_preview = (ImageView) convertView
							.findViewById(R.id.iv_preview);// 预览

					vh.tv_total_time = (TextView) convertView
							.findViewById(R.id.tv_total_time);// 总时间显示

					vh.tv_type = (TextView) convertView
							.findViewById(R.id.tv_type);// 类型

					vh.tv_progress = (TextView) convertView
							.findViewById(R.id.tv_progress);// 文件大小

					vh.tv_publish_time = (TextView) convertView
							.findViewById(R.id.tv_publish_time);// 发布时间

					vh.tv_author = (TextView) convertView
							.findViewById(R.id.tv_author);// 作者
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				Video video = dedinfos.get(position).getVideo();
				vh.position = position;
				
				VideoDInfo info = dedinfos.get(position);
				vh.tv_title.setText(video.getTitle());// 视频标题
				vh.tv_author.setText(video.getUser()==null?"":video.getUser().getName());// 作者
				// Quality label that follows: type 1 shows 高, type 4 shows 标, and any other type
				// shows 超.
				vh.tv_publish_time.setText(video.getPublished());// 发布时间
				// 清晰度（标清，高清，超清）
				vh.tv_type
						.setText(info.getType() == 1 ? "高" : (info.getType() == 4 ? "标" : "超"));
				// 持续时间
				vh.tv_total_time.setText(stringForTime(video.getDuration()));
				// Finished rows show only the total size; downloading rows show downloaded/total
				// instead.
				vh.tv_progress.setText(FileUtil.showFileSize(info
						.getVideo_size()));
				
				// Thumbnail is fetched through BitmapLoaderUtil, keyed by the video id together
				// with its thumbnail value.
				Bitmap bm = BitmapLoaderUtil.getBitmap(video.getId(), video
						.getThumbnail());
				vh.iv_preview.setImageBitmap(bm);
				return convertView;
			}

			// Same holder fields as the downloading list, but this adapter fills only title,
			// preview, time, type, size, publish time and author; the rest stay null.
			class ViewHolder {
				ImageView iv_download_state;// 下载状态图片
				ImageView iv_preview; // 左侧预览图片
				TextView tv_title;// 框内标题
				TextView tv_total_time;// 总时间显示
				ProgressBar pb_download;// 下载进度条
				TextView tv_type;// 显示清晰度（标清，高清，超清）
				TextView tv_progress;// 进度显示(210.3M/360M)
				TextView tv_state;// 下载状态显示
				TextView tv_publish_time;// 发布时间
				TextView tv_author;// 作者
				int position;
			}
		};
		
		mDownloadingAdapter=new BaseAdapter() {

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				if (observer != null) {
					super.unregisterDataSetObserver(observer);
				}
			}

			@Override
			public int getCount() {
				return dinginfos.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int id) {
				return id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder vh;
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(ActivityDownload.this,
							R.layout.box_download_item, null);

					vh.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);// 框内标题

					vh.iv_preview = (ImageView) convertView
							.findViewById(R.id.iv_preview);// 预览

					vh.tv_total_time = (TextView) convertView
							.findViewById(R.id.tv_total_time);// 总时间显示

					vh.pb_download = (ProgressBar) convertView
							.findViewById(R.id.pb_download);// 进度条
					// The bar counts in thousandths, giving 0.1% steps; see the calculation in the
					// bind code.
					vh.pb_download.setMax(1000);// 千分比

					vh.iv_download_state = (ImageView) convertView
							.findViewById(R.id.iv_download_state);// 下载按钮

					vh.tv_type = (TextView) convertView
							.findViewById(R.id.tv_type);// 类型

					vh.tv_progress = (TextView) convertView
							.findViewById(R.id.tv_progress);// 进度

					vh.tv_state = (TextView) convertView
							.findViewById(R.id.tv_state);// 状态

					vh.tv_publish_time = (TextView) convertView
							.findViewById(R.id.tv_publish_time);// 发布时间

					vh.tv_author = (TextView) convertView
							.findViewById(R.id.tv_author);// 作者
					
					// The click listener is attached once per inflated row. It reads the holder's
					// position at click time, and each bind overwrites that position, so it acts
					// on the row's current item.
					vh.initClick();
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				// Position is stored before binding so the state-icon click targets this item.
				vh.position = position;
				VideoDInfo info = dinginfos.get(position);
				Video video = info.getVideo();
				vh.tv_title.setText(video.getTitle());// 视频标题
				vh.tv_author.setText(video.getUser()==null?"":video.getUser().getName());// 作者
				vh.tv_publish_time.setText(video.getPublished());// 发布时间
				
				// 清晰度（标清，高清，超清）
				vh.tv_type
						.setText(info.getType() == 1 ? "高" : (info.getType() == 4 ? "标" : "超"));
				
				// Per-mille progress computed in float: 52,428,800 of 209,715,200 bytes gives
				// 52,428,800×1000/209,715,200 = 250, a quarter of the bar.
				vh.pb_download.setProgress((int)((info.getDownload_size()*1000.0F)/info.getVideo_size()));
				// 持续时间
				vh.tv_total_time.setText(stringForTime(video.getDuration()));
				
				vh.tv_progress.setText(FileUtil.showFileSize(dinginfos.get(position).getDownload_size())+"/"
						+FileUtil.showFileSize(info.getVideo_size()));
				
				// 状态：-10 失败，0 暂停，1 排队，2 下载中
				switch (info.getState()) {
				// Paused rows show the play icon; queued, downloading and failed rows show a pause
				// icon.
				case -10:
					vh.tv_state.setText("下载失败");
					vh.iv_download_state.setImageResource(R.drawable.av_pause);
					break;
				case 1:
					vh.tv_state.setText("排队中");
					vh.iv_download_state.setImageResource(R.drawable.av_pause_light);
					break;
				case 0:
					vh.tv_state.setText("已暂停");
					vh.iv_download_state.setImageResource(R.drawable.av_play_light);
					break;
				case 2:
					vh.tv_state.setText("下载中");
					vh.iv_download_state.setImageResource(R.drawable.av_pause_light);
					break;

				default:
					break;
				}
					
				Bitmap bm = BitmapLoaderUtil.getBitmap(video.getId(), video
						.getThumbnail());
				vh.iv_preview.setImageBitmap(bm);
				return convertView;
			}

			class ViewHolder {
				ImageView iv_download_state;// 下载状态图片
				ImageView iv_preview; // 左侧预览图片
				TextView tv_title;// 框内标题
				TextView tv_total_time;// 总时间显示
				ProgressBar pb_download;// 下载进度条
				TextView tv_type;// 显示清晰度（标清，高清，超清）
				TextView tv_progress;// 进度显示(210.3M/360M)
				TextView tv_state;// 下载状态显示
				TextView tv_publish_time;// 发布时间
				TextView tv_author;// 作者
				int position;
				
				void initClick() {
					iv_download_state
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Position holds the value from this row's latest bind.
									VideoDInfo info = dinginfos.get(position);

									// Only state 2 pauses. Paused, queued, failed or any other
									// state calls start. The icon switches at once, ahead of the
									// next refresh.
									if (info.getState() == 2) {// 下载中，点击暂停
										iv_download_state
												.setImageResource(R.drawable.av_play_light);
										TaskQue.getQue(ActivityDownload.this).pause(
												info);
									} else {// 其他状态，点击开始
										iv_download_state
												.setImageResource(R.drawable.av_pause_light);
										TaskQue.getQue(ActivityDownload.this).start(
												info);
									}

								}
							});
				}
			}
		};
		
		mDownloadedClickListener=new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// Minus one skips the hidden header view added in onCreate, which takes list
				// position 0.
				VideoDInfo info = dedinfos.get(position - 1);
				// 点击已下载
				Intent intent = new Intent(ActivityDownload.this,
						ActivityVideoPlay.class);

				ArrayList<Path> paths = new ArrayList<Path>();
				// getContent holds segment lengths in seconds separated by commas. Each becomes a
				// Path whose file index counts from 1, e.g. "120,95" yields (120 s, file 1) and
				// (95 s, file 2).
				String[] ss = info.getContent().split(",");
				int index = 1;
				for (String s : ss) {
					Path path = new Path();
					path.setSeconds(Integer.parseInt(s));
					path.setUrl(FileUtil.getFileDownloadPath(info, index++));
					paths.add(path);
				}

				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("paths", paths);
				bundle.putString("title", info.getVideo().getTitle());
				bundle.putParcelable("video", info.getVideo());
				intent.putExtras(bundle);
				startActivity(intent);
			
			}
		};
		mDownloadingClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				final VideoDInfo info = dinginfos.get(position - 1);
				// Playback during download opens only once more than 2×1024×1024 = 2,097,152 bytes
				// have arrived; smaller downloads ignore the tap.
				if (info.getDownload_size() > 2*1024*1024) {
					// 点击正在下载
					Intent intent = new Intent(ActivityDownload.this,
							ActiviyPlayInDownloading.class);

					ArrayList<Path> paths = new ArrayList<Path>();
					String[] ss = info.getContent().split(",");
					// getSizeContent is read in parallel with getContent, entry i of each
					// describing the same segment, so sizes needs at least as many entries as ss.
					String[] sizes=info.getSizeContent().split(",");
					int index = 1;
					for (int i=0,len=ss.length;i<len;i++) {
						Path path = new Path();
						path.setSeconds(Integer.parseInt(ss[i]));
						path.setSize(Integer.parseInt(sizes[i]));
						path.setUrl(FileUtil.getFileDownloadPath(info, index++));
						paths.add(path);
					}

					// Unlike the finished-list player, this one also receives the task id along
					// with the paths.
					intent.putExtra("info_id", info.getId());
					intent.putParcelableArrayListExtra("paths", paths);
					intent.putExtra("title", info.getVideo().getTitle());
					startActivity(intent);
				}

			}

		};
	
		mDownloadedLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				final VideoDInfo info = dedinfos.get(position - 1);
				
				AlertDialog.Builder builder = null;
				// 弹出删除确认框
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					builder = new AlertDialog.Builder(ActivityDownload.this);
				} else {
					builder = new AlertDialog.Builder(ActivityDownload.this,
							AlertDialog.THEME_HOLO_LIGHT);
				}
				
				builder.setTitle("删除任务同时会同时删除下载的文件");
				builder.setMessage("要删除" + "\"" + info.getVideo().getTitle()
						+ "\"" + "吗？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The database row is deleted first. Only when that succeeds are the
						// queued task and files removed and the item dropped; a failed delete
						// leaves everything in place.
						if (DBDownloadUtil.delete(info)) {
							TaskQue.getQue(ActivityDownload.this).delete(
									info);
							ToastShow.showMessage("删除成功");
							FileUtil.delete(info);
							// The item is dropped locally so the list updates before the next
							// reload.
							dedinfos.remove(info);
							
							mDownloadedAdapter.notifyDataSetChanged();
						}
					}
				});
				builder.setNegativeButton("取消", null).show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		};
		mDownloadingLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// Same header offset and delete flow as the finished list, applied to dinginfos
				// and the downloading adapter.
				final VideoDInfo info = dinginfos.get(position - 1);

				AlertDialog.Builder builder = null;
				// 弹出删除确认框
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					builder = new AlertDialog.Builder(ActivityDownload.this);
				} else {
					builder = new AlertDialog.Builder(ActivityDownload.this,
							AlertDialog.THEME_HOLO_LIGHT);
				}

				builder.setTitle("删除任务同时会同时删除下载的文件");
				builder.setMessage("要删除" + "\"" + info.getVideo().getTitle()
						+ "\"" + "吗？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (DBDownloadUtil.delete(info)) {
							TaskQue.getQue(ActivityDownload.this).delete(
									info);
							ToastShow.showMessage("删除成功");
							FileUtil.delete(info);
							dinginfos.remove(info);
							mDownloadingAdapter.notifyDataSetChanged();
						}
					}
				});
				builder.setNegativeButton("取消", null).show();
				return true;
			}
		};
		
		mOnScrollListener=new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same pause-and-resume rule as the pager: refresh stops while a list scrolls and
				// restarts at once on idle.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mhandler.removeMessages(INV);
					mhandler.sendEmptyMessage(INV);
				}else{
					mhandler.removeMessages(INV);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		};

		dedinfos = new ArrayList<VideoDInfo>();
		dinginfos = new ArrayList<VideoDInfo>();
	}
	/**
	 * Free-space text written by the timer thread and copied to tv_space on each refresh; it stays
	 * empty until the first timer run.
	 */
	private String sd_space="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_activity_download);

		vp_content = (ViewPager) this.findViewById(R.id.vp_content);// 使用ViewPager将下载列表分开为"已下载"和"正在下载"两页

		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);

		tv_space = (TextView) findViewById(R.id.tv_space);// sd卡可用空间
		
		vp_content.setOnPageChangeListener(mOnpageChangeListener);

		rg_tab.setOnCheckedChangeListener(mOnCheckedChangeListener);// 单选按钮组选中的值
		
		lv_downloaded=(ListView)findViewById(R.id.lv_downloaded_videos);//已完成
		List<View> views = new ArrayList<View>();
		lv_downloading = (ListView) this
				.findViewById(R.id.lv_downloading_videos);// 正在下载
		// Page order fixes the mapping the radio listeners use: index 0 is downloading, index 1 is
		// finished.
		views.add(lv_downloading);
		views.add(lv_downloaded);
		// Invisible header and footer are added as non-selectable items. The header shifts item
		// positions by one, which the click listeners undo with position - 1.
		View header=new View(this);
		header.setVisibility(View.GONE);
		lv_downloading.addHeaderView(header, null, false);
		View footer=new View(this);
		footer.setVisibility(View.GONE);
		lv_downloading.addFooterView(footer, null, false);
		lv_downloading.setAdapter(mDownloadingAdapter);
		lv_downloading.setOnItemLongClickListener(mDownloadingLongClickListener);
		lv_downloading.setOnScrollListener(mOnScrollListener);
		lv_downloading.setOnItemClickListener(mDownloadingClickListener);

		View header1=new View(this);
		header1.setVisibility(View.GONE);
		lv_downloaded.addHeaderView(header1, null, false);
		
		View footer1=new View(this);
		footer1.setVisibility(View.GONE);
		lv_downloaded.addFooterView(footer1, null, false);
		
		lv_downloaded.setAdapter(mDownloadedAdapter);
		lv_downloaded.setOnItemClickListener(mDownloadedClickListener);
		lv_downloaded.setOnItemLongClickListener(mDownloadedLongClickListener);
		lv_downloaded.setOnScrollListener(mOnScrollListener);

		// DownloadViewPagerAdapter receives the two lists in the order above.
		vp_content.setAdapter(new DownloadViewPagerAdapter(views));
		
		// The same listener object as before is registered again, now after the adapter is set.
		vp_content.setOnPageChangeListener(mOnpageChangeListener);
		
		// Initial load, so the lists are filled before the first timed refresh, which onResume
		// delays by a second.
		refreshDinfo();
		
		// Runs every 2 s on the timer's own thread until onDestroy, and only writes sd_space. The
		// text view picks it up on the next refresh, so the shown space can lag by up to a second.
		timer = new Timer();
		timer.schedule(new TimerTask() {// sd卡可用空间

					@Override
					public void run() {
						String path= FileUtil.getDownloadPath();
						if(path!=null){
							String space=	FileUtil.showFileAvailableSpace(path);
							sd_space="SD卡剩余内存："+space;
						}else{
							sd_space="没有检测到SD卡";
						}
						
					}
				}, 0, 2000);
	}
	private Timer timer;
	@Override
	protected void onResume() {
		super.onResume();

		// Clearing first keeps a single loop even if a message from an earlier send is still
		// queued.
		mhandler.removeMessages(INV);
		mhandler.sendEmptyMessageDelayed(INV, 1000);// 每秒刷新一下页面,更新进度显示。
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the loop; nothing refreshes while the activity is paused.
		mhandler.removeMessages(INV);// 移除回调消息
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the free-space timer, which would otherwise keep running after the activity is
		// destroyed.
		timer.cancel();
	}

	private void refreshDinfo() {

		// Lists are cleared and refilled in place, not replaced, because the adapters read these
		// exact instances.
		dedinfos.clear();//清空数据
		dinginfos.clear();
		dedinfos.addAll(DBDownloadUtil.getAllDownloaded());// 获取已下载列表。
		dinginfos.addAll(DBDownloadUtil.getAllDownloading());// 获取正在下载列表。
		
		// Shows the latest text the timer produced.
		tv_space.setText(sd_space);
		
		mDownloadedAdapter.notifyDataSetChanged();
		mDownloadingAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Formats seconds as h:mm:ss when at least an hour, else mm:ss: 3725 gives 1:02:05, and 125
	 * gives 02:05.
	 */
	private String stringForTime(int totalSeconds) {
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes,
					seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}
}
