package cn.kd.dota.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.kd.dota.R;
import cn.kd.dota.app.activity.VideoDetailActivity;
import cn.kd.dota.app.adapter.VideoViewAsListAdapter;
import cn.kd.dota.base.EventKey;
import cn.kd.dota.db.DBFavoriteUtil;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.BaseSearches;
import cn.dratalin.BaseSearchesResult;
import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;
import cn.dratalin.bean.Cache;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.User;
import cn.dratalin.bean.Video;
import cn.dratalin.task.BaseSearchesAsyncTask;
import cn.dratalin.videos.VideosByUser;
import cn.dratalin.videos.VideosByUserResult;
import cn.dratalin.videos.VideosFavoriteByUserResult;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页栏目视频列表（type 10/11 DotA 最新/比赛，20/21 DotA2 最新/比赛）。先显示该栏目缓存的视频，
 * 再加载第一页并替换缓存；下拉刷新，滑到底部加载下一页。
 */
public class DotaVideoFragment extends Fragment {
	private BaseSearches message;
	private String title;
	private User user;
	private int type;
	private int page = 1;
	private int total = 0;

	private List<Video> mVideos = new ArrayList<Video>();
	private VideoViewAsListAdapter mVideoListAdapter;
	private PullToRefreshListView lv_videos;
	BaseSearchesAsyncTask mSearchesAsyncTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		message = (BaseSearches) bundle.getSerializable("message");
		title = bundle.getString("title");
		user = bundle.getParcelable("user");
		type = bundle.getInt("type");
		MobclickAgent.onEvent(getActivity(),
				type == 10 ? EventKey.EVENT_VIDEO_SHOW_DOTA1_NEW
						: type == 11 ? EventKey.EVENT_VIDEO_SHOW_DOTA1_BISAI
								: type == 20 ? EventKey.EVENT_VIDEO_SHOW_DOTA2_NEW
										: EventKey.EVENT_VIDEO_SHOW_DOTA2_BISAI, title);

		// 缓存的视频立即显示
		mVideos.clear();
		mVideos.addAll(DBFavoriteUtil.queryVideosByHis(type));
		mVideoListAdapter = new VideoViewAsListAdapter(getActivity(), mVideos, title);

		View view = inflater.inflate(R.layout.box_fragment_list, null);
		lv_videos = (PullToRefreshListView) view.findViewById(R.id.lv_contents);
		lv_videos.setAdapter(mVideoListAdapter);
		lv_videos.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(1);
			}
		});
		lv_videos.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (mSearchesAsyncTask == null && mVideos.size() < total) {
					load(page + 1);
				}
			}
		});
		lv_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the pull-to-refresh header.
				gotoVideoDetail(mVideos.get(position - 1));
			}
		});

		load(1);
		return view;
	}

	/**
	 * A page-1 load (refresh) replaces any running load; the page number travels as the task tag.
	 */
	private void load(int p) {
		if (mSearchesAsyncTask != null) {
			mSearchesAsyncTask.cancel(true);
		}
		message.setPage(p);
		mSearchesAsyncTask = new BaseSearchesAsyncTask(mSearchesCallBack, p + "");
		mSearchesAsyncTask.execute(message);
	}

	BaseSearchesAsyncTask.SearchesCallBack mSearchesCallBack = new BaseSearchesAsyncTask.SearchesCallBack() {

		@Override
		public JSONCreator onCreate() {
			return message instanceof VideosByUser ? new VideosByUserResult()
					: new VideosFavoriteByUserResult();
		}

		@Override
		public void onResult(String tag, RequestGetMessage requestMessage,
				JSONCreator result) {
			mSearchesAsyncTask = null;
			lv_videos.onRefreshComplete();
			if (result == null) {
				ToastShow.showMessage("加载失败，试试重新加载");
				return;
			} else if (result instanceof ErrorException) {
				ToastShow.showMessage(((ErrorException) result).getDescription_cn());
				return;
			}
			BaseSearchesResult r = (BaseSearchesResult) result;
			page = Integer.parseInt(tag);
			total = r.getTotal();
			if (page == 1) {
				// 第一页替换该栏目的缓存
				mVideos.clear();
				DBFavoriteUtil.deleteVideosByType(type);
				for (Video video : r.getVideos()) {
					DBFavoriteUtil.createOrUpdate(new Cache(video, type));
				}
			}
			mVideos.addAll(r.getVideos());
			mVideoListAdapter.notifyDataSetChanged();
		}
	};

	private void gotoVideoDetail(Video video) {
		Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("video", video);
		// The author comes with the video; the column's user stands in only without one.
		bundle.putParcelable("user", video.getUser() != null ? video.getUser() : user);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
