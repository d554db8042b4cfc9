/*
 * Shows the finished downloads as a list with a free-space label, plays an entry when tapped, and
 * deletes entries in edit mode. onCreateView loads the list from DBDownloadUtil and builds the
 * views. A Timer thread then rewrites the free-space text every second. Between onResume and
 * onPause, the main-thread handler reloads the list and shows that text once a second. The edit
 * button swaps between two listeners that flip isEdited, which the adapter reads to show delete
 * icons. A confirmed delete removes the entry from the database, the task queue, the files and the
 * list.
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
import cn.kd.dota.app.activity.ActivityVideoPlay;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBDownloadUtil;
import cn.kd.dota.download.TaskQue;
import cn.kd.dota.download.VideoDInfo;
import cn.kd.dota.util.FileUtil;
import cn.dratalin.bean.Path;
import cn.dratalin.bean.Video;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class FragmentDownloaded extends Fragment{

	/**
	 * Message code for the refresh loop; each handled message posts the next one.
	 */
	final int INV = 10011001;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Each INV message refreshes
	 * the screen and queues another one a second later, so the loop runs until removeMessages
	 * stops it.
	 */
	Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case INV:
				refreshDinfo();
				
				mhandler.sendEmptyMessageDelayed(INV, 1000);
				break;
			}
		}
		
	};
	
	private ListView lv_downloading;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tv_space;
	/**
	 * Written by the Timer thread and read by the handler. It holds just the label until the
	 * timer's first run.
	 */
	private String sd_space = "SD卡剩余内存：";
	private Timer timer;
	private Button bt_edit;
	
	/**
	 * Backing list for the adapter. initDate swaps the reference, and refreshDinfo changes it in
	 * place.
	 */
	private ArrayList<VideoDInfo> dedinfos = new ArrayList<VideoDInfo>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =View.inflate(getActivity(), R.layout.box_fragment_downloading, null);
		if(null!=savedInstanceState){
			// Restores the last text so the label is filled before the timer reports.
			sd_space = savedInstanceState.getString("sd_space", "SD卡剩余内存：");
		}
		// The list must be loaded before initView attaches the adapter, because the adapter reads
		// dedinfos as soon as it is set.
		initDate();
		initView(v);
		return v;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Clearing pending messages first means a repeated resume never runs two loops side by
		// side.
		mhandler.removeMessages(INV);
		mhandler.sendEmptyMessageDelayed(INV, 1000);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Stops only the handler loop; the Timer keeps running until onDestroyView.
		mhandler.removeMessages(INV);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer is made with the view, so it ends with it.
		timer.cancel();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("sd_space", sd_space);
	}


	private void initDate() {
		// Replaces the field; the adapter reads the field by name, so it sees the new list.
		dedinfos = DBDownloadUtil.getAllDownloaded();
	}

	private void refreshDinfo(){
		// Refills the same list object and then notifies, so the adapter counts and binds from
		// fresh rows.
		dedinfos.clear();
		dedinfos.addAll(DBDownloadUtil.getAllDownloaded());
		tv_space.setText(sd_space);
		mDownloadedAdapter.notifyDataSetChanged();
	}
	
	private Drawable drawable_edit;
	private boolean isEdited = false;
	private Drawable drawable_ok;
	private void initView(View v) {
		drawable_ok = getResources().getDrawable(R.drawable.box_follower_ok);
		// Both icons take their bounds from the ok bitmap, so they are the same size.
		// setCompoundDrawables draws nothing without bounds.
		Bitmap bm = ((BitmapDrawable)drawable_ok).getBitmap();
		drawable_ok.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		drawable_edit = getResources().getDrawable(R.drawable.box_follower_edit);
		drawable_edit.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		bt_edit = (Button) v.findViewById(R.id.bt_edit);
		bt_edit.setOnClickListener(onEditClickListener);
		
		tv_space = (TextView) v.findViewById(R.id.tv_space);
		tv_space.setText(sd_space);

		lv_downloading = (ListView) v.findViewById(R.id.lv_downloading_videos);
		lv_downloading.setAdapter(mDownloadedAdapter);
		
		// recomputes the free-space text every second; the handler shows it
		timer = new Timer();
		// Runs on the Timer's background thread with no delay, then every 1000 ms. It only builds
		// the string; the handler puts it on screen.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				String path = FileUtil.getDownloadPath();
				if(null!=path){
					String space = FileUtil.showFileAvailableSpace(path);
					sd_space = "SD卡剩余内存：" + space;
				}else{
					sd_space = "没有检测到SD卡";
				}

			}
		}, 0, 1000);
		lv_downloading.setOnItemClickListener(mDownloadedClickListener);
	}

	private View.OnClickListener onEditClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			bt_edit.setText("完成");
			bt_edit.setCompoundDrawables(drawable_ok, null, null, null);
			bt_edit.setOnClickListener(onCancelClickListener);
			
			// In edit mode, tapping a row no longer plays it; only the delete icons respond.
			lv_downloading.setOnItemClickListener(null);
			isEdited = true;
			mDownloadedAdapter.notifyDataSetChanged();
		}
	};
	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bt_edit.setText("编辑");
			bt_edit.setCompoundDrawables(drawable_edit, null, null, null);
			bt_edit.setOnClickListener(onEditClickListener);
			lv_downloading.setOnItemClickListener(mDownloadedClickListener);
			isEdited = false;
			mDownloadedAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Example: 3725 gives seconds 3725%60=5, minutes 62%60=2, hours 1, so "1:02:05". 125 gives
	 * "02:05" because hours is 0.
	 */
	private String stringForTime(int totalSeconds) {
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes,
				seconds) : String.format("%02d:%02d", minutes, seconds);
	}
	AdapterView.OnItemClickListener mDownloadedClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VideoDInfo info = dedinfos.get(position);
			Intent intent = new Intent(getActivity(),ActivityVideoPlay.class);
			ArrayList<Path> paths = new ArrayList<Path>();
			// Content is a comma-separated list of segment lengths in seconds. Each one becomes a
			// Path whose file index starts at 1, so "300,240" maps to files 1 and 2. A non-numeric
			// part makes parseInt throw.
			String[] ss = info.getContent().split(",");
			int index = 1;
			for(String s:ss){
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
	/**
	 * Rows cache their child views in a ViewHolder stored as the view's tag.
	 */
	BaseAdapter mDownloadedAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.box_downloaded_item, null);
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.iv_preview = (ImageView) convertView
						.findViewById(R.id.iv_preview);
				vh.tv_total_time = (TextView) convertView.findViewById(R.id.tv_total_time);
				vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				vh.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
				vh.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
				vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				vh.iv_edit_delete = (ImageView) convertView.findViewById(R.id.iv_edit_delete);
				convertView.setTag(vh);
				// The delete listener is attached once, when a row is inflated. It reads
				// vh.position at click time, so a reused row acts on the entry it currently shows.
				vh.initClick();
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Video video = dedinfos.get(position).getVideo();
			// Updated on every bind so a recycled row's listener points at the right entry.
			vh.position = position;
			VideoDInfo info = dedinfos.get(position);
			
			vh.tv_title.setText(video.getTitle());
			vh.tv_author.setText(video.getUser()==null?"":video.getUser().getName());
			vh.tv_publish_time.setText(video.getPublished());
			// Type 1 and type 4 each get their own label; any other value falls to the third.
			vh.tv_type.setText(info.getType()==1?"高":info.getType()==4?"标":"超");
			vh.tv_total_time.setText(stringForTime(video.getDuration()));
			vh.tv_progress.setText(FileUtil.showFileSize(info.getVideo_size()));
			if(isEdited){
				vh.iv_edit_delete.setVisibility(View.VISIBLE);
			}else{
				vh.iv_edit_delete.setVisibility(View.GONE);
			}
			imageLoader.displayImage(
					video.getThumbnail(),
					vh.iv_preview,
					WorkInfo.preview_options,
					new WorkInfo.AnimateFirstDisplayListener(500));

			return convertView;
		}

		class ViewHolder {
			TextView tv_total_time;
			TextView tv_progress;
			TextView tv_type;
			TextView tv_publish_time;
			TextView tv_author;
			TextView tv_title;
			ImageView iv_preview;
			TextView tv_state;
			ImageView iv_download_state;
			private ImageView iv_edit_delete;
			ProgressBar pb_download;
			int position;
			void initClick() {
				iv_edit_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The entry is captured when the icon is tapped, so the dialog acts on
						// that entry even if the list reloads while it is open.
						final VideoDInfo info = dedinfos.get(position);
						AlertDialog.Builder builder;
						// Below this API level the one-argument builder is used. From that level
						// on, the dialog uses the Holo light theme.
						if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
							      builder = new AlertDialog.Builder(getActivity());
						}
						else{
						     builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT); 
                        }
						
						builder.setTitle("删除提示");
						builder.setMessage("要删除\"" + info.getVideo().getTitle() + "\"吗？");
						builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The queue, file and list cleanup runs only when the database
								// delete reports success; otherwise nothing changes.
								if(DBDownloadUtil.delete(info)){
									TaskQue.getQue(getActivity()).delete(info);
									FileUtil.delete(info);
									dedinfos.remove(info);
									// Updates the list at once instead of waiting for the next
									// one-second refresh.
									mDownloadedAdapter.notifyDataSetChanged();
								}
								
							}
						});
						builder.setNegativeButton("取消", null);
						builder.show();
					}
				});
			};
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the VideoDInfo; callers must index dedinfos
			// themselves.
			return position;
		}

		@Override
		public int getCount() {
			return 	 dedinfos.size();
			}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			 // Null observers are ignored rather than passed to the base class.
			 if (observer != null) {  
			        super.unregisterDataSetObserver(observer);  
			     }
		}
	
};



}
