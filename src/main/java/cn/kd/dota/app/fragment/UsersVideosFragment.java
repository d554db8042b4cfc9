/*
 * Shows a pull-to-refresh list of videos for the search request passed in through the fragment
 * arguments or saved state, and opens a detail activity when a row is tapped. The request either
 * comes with a stored result, which is shown at once, or is sent as page 1 behind a progress
 * dialog. Pulling down reloads page 1, and reaching the last row requests the next page. Each load
 * runs through a BaseSearchesAsyncTask whose tag carries the page number, and its callback updates
 * the shared video list, the adapter and the page counter.
 */
package cn.kd.dota.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.kd.dota.R;
import cn.kd.dota.app.activity.VideoDetailActivity;
import cn.kd.dota.app.adapter.VideoViewAsListAdapter;
import cn.kd.dota.app.dialog.RollProgressDialog;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.BaseSearches;
import cn.dratalin.BaseSearchesResult;
import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.User;
import cn.dratalin.bean.Video;
import cn.dratalin.playlists.PlayListsVideos;
import cn.dratalin.searches.SearchesVideoByKeyword;
import cn.dratalin.task.BaseSearchesAsyncTask;
import cn.dratalin.task.Logger;
import cn.dratalin.videos.VideosByUser;
import cn.dratalin.videos.VideosFavoriteByUser;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UsersVideosFragment extends Fragment {
	private final int INVALIDATE = 100;
	/**
	 * Number of the last page that loaded successfully. The next-page request asks for page + 1.
	 */
	private int page = 0;
	boolean hasMore = false;
	String nextPage = "";

	private Bundle mBundle;
	private AlertDialog dialog;
	VideoViewAsListAdapter mVideoListAdapter;
	private BaseSearches message;
	private BaseSearchesResult result;
	private String title = "Dota视频";

	private PullToRefreshListView lv_videos;
	private View v_more;
	ImageView iv_more;

	/**
	 * The adapter is built on this exact list object, so it is filled or cleared in place rather
	 * than replaced once the adapter exists.
	 */
	List<Video> mVideos=new ArrayList<Video>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBundle = getArguments();
		// A saved state is used only when it still holds the request, so a rebuilt fragment keeps
		// its own query and result instead of its original arguments.
		if (savedInstanceState != null && savedInstanceState.getParcelable("message")!=null) {
			mBundle = savedInstanceState;
		}
		// This must run before the adapter is built, because it may swap mVideos for the stored
		// result's list, and the adapter has to wrap that list.
		initDate();

		mVideoListAdapter = new VideoViewAsListAdapter(getActivity(),
				mVideos, title);

		View view = inflater.inflate(R.layout.box_fragment_list, null);
		
		initView(view);
		initMore(view);
		
		return view;
	}

	private void initView(View view) {
		lv_videos = (PullToRefreshListView) view.findViewById(R.id.lv_contents);
		lv_videos.setAdapter(mVideoListAdapter);
		lv_videos.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				Logger.d(" -- " + direction.name());
			}
		});
		lv_videos.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A non-null task means a load is in flight, so a refresh during a load is
				// ignored. The callback clears the field when the load finishes.
				if(mSearchesAsyncTask==null){
					message.setPage(1);
					mSearchesAsyncTask = new BaseSearchesAsyncTask(
							mSearchesCallBack, "1");
					mSearchesAsyncTask.execute(new RequestGetMessage[] { message });
				}
				

			}
		});
		lv_videos
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// The same single-task guard applies here. For example, with page 2
						// loaded, this requests page 3 and tags the task "3".
						if (mSearchesAsyncTask == null) {
							message.setPage(page + 1);
							mSearchesAsyncTask = new BaseSearchesAsyncTask(
									mSearchesCallBack,
									(page + 1) + "");
							mSearchesAsyncTask
									.execute(new RequestGetMessage[] { message });
						}
					}
				});

		lv_videos.setOnItemClickListener(mOnItemClickListener);
	}
	
	
	/**
	 * Sends the video's id to the detail screen inside a path extra, and sends the video and its
	 * user in a bundle.
	 */
	private void gotoVideoDetail(Video video) {
	 Intent intent = new Intent(getActivity(),
	 VideoDetailActivity.class);
	 String videoId = video.getId();
	 String path =
	 "http://m.youku.com/smartphone/pvs?vid="+videoId+"&format=3gphd&cid=86&stat_down_=1";
	 intent.putExtra("path", path);
	 intent.putExtra("title",video.getTitle());
	
	 Bundle bundle = new Bundle();
	 bundle.putParcelable("video", video);
	 if(message instanceof VideosFavoriteByUser){
		 bundle.putParcelable("user", video.getUser());
	 }else if(message instanceof VideosByUser){
		 // Here the user is read from the fragment arguments and attached to the video, not read
		 // from the video itself.
		 User user = (User) getArguments().getParcelable("user");
		 video.setUser(user);
		 bundle.putParcelable("user", user);
	 }else if(message instanceof SearchesVideoByKeyword){
		 bundle.putParcelable("user", video.getUser());
	 }else if(message instanceof PlayListsVideos){
		 bundle.putParcelable("user", video.getUser());
	 }else{
		 bundle.putParcelable("user", video.getUser());
	 }
	 intent.putExtras(bundle);
	 getActivity().startActivity(intent);

	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions from this list include one leading row before the first video, so position
			// 1 maps to mVideos index 0.
			Video video = mVideos.get(position - 1);
			gotoVideoDetail(video);
		}
	};

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d((newConfig.keyboardHidden==Configuration.KEYBOARDHIDDEN_YES)+" ");
		Logger.d(newConfig.keyboardHidden+" ---------- ");
		Logger.d(newConfig.hardKeyboardHidden+" ---------- ");
		Logger.d(newConfig.keyboard+" ---------- ");
		super.onConfigurationChanged(newConfig);
	}

	private void initMore(View view) {
	}

	@Override
	public void onResume() {
		super.onResume();
		mVideoListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("Recycle")
	private void initDate() {
		message = (BaseSearches) mBundle.getSerializable("message");
		Logger.d("message is " + message);
		result = (BaseSearchesResult) mBundle.getParcelable("result");
		Logger.d("result is " + result);
		title = mBundle.getString("title");
		Logger.d("title is " + title);
		// Without a stored result, page 1 is fetched with a dialog shown. With one, its videos and
		// page number are restored and nothing is fetched.
		if (result == null) {
			message.setPage(1);
			showDialog();
			mSearchesAsyncTask = new BaseSearchesAsyncTask(mSearchesCallBack,
					"1");
			mSearchesAsyncTask.execute(new RequestGetMessage[] { message });
		}else{
			mVideos = result.getVideos();
			page = message.getPage();
		}
	}

	/**
	 * Set while a request runs and reset at the end of every callback. It is the only guard
	 * against overlapping loads.
	 */
	BaseSearchesAsyncTask mSearchesAsyncTask;
	BaseSearchesAsyncTask.SearchesCallBack mSearchesCallBack = new BaseSearchesAsyncTask.SearchesCallBack() {

		@Override
		public void onResult(String tag, RequestGetMessage requestMessage,
				JSONCreator result) {
			if (result != null && !(result instanceof ErrorException)) {
				BaseSearchesResult r = (BaseSearchesResult) result;
				// The tag was set to the requested page number when the task was created, so it
				// tells which page this response holds. Page 1 replaces the list, and any other
				// page appends to it.
				page = Integer.parseInt(tag);
				if (page == 1) {
					mVideos.clear();
				}
				mVideos.addAll(r.getVideos());
				mVideoListAdapter.notifyDataSetChanged();

				lv_videos.onRefreshComplete();
				
				hideDialog();
			}else{
				if(result==null){
					// A null result gets a fixed message. An ErrorException result shows its own
					// description.
					ToastShow.showMessage("加载失败，试试重新加载");
				}else{
					ToastShow.showMessage(((ErrorException)result).getDescription_cn());
				}
				mSearchesAsyncTask = null;
				lv_videos.onRefreshComplete();
				hideDialog();
				// Lowers the request's page by one after a failed load, undoing the page value set
				// just before the request.
				message.setPage(message.getPage()-1);
			}
			// Runs on both paths, so another refresh or next-page load can start after any
			// response.
			mSearchesAsyncTask = null;
		}

		@Override
		public JSONCreator onCreate() {
			return new BaseSearchesResult();
		}
	};
	
	private void showDialog() {
		// The dialog is not opened again when one is already showing, or when the activity is
		// finishing.
		if(!isShowing()&&!getActivity().isFinishing()){
			dialog = RollProgressDialog.showNetDialog(getActivity());
		}
	}
	
	private boolean isShowing() {
		return dialog!=null&&dialog.isShowing();
	}

	private void hideDialog() {
		if(isShowing()){
			dialog.dismiss();
			// Clearing the reference makes isShowing false until showDialog creates a new dialog.
			dialog = null;
		}
	}

}
