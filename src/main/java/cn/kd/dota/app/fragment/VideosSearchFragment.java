/*
 * Shows a page of video search results and loads further pages as the user scrolls to the bottom.
 * onCreateView reads the arguments or saved state and builds both adapters over the single videos
 * list. It then wires the ListView's scroll and click listeners. The scroll listener starts a
 * BaseSearchesAsyncTask for the next page, and mSearchesCallBack appends the returned videos or
 * rolls the page number back on failure. While the fragment is resumed, a self-rescheduling
 * INVALIDATE message refreshes the active adapter once a second. Only one page request runs at a
 * time, because mSearchesAsyncTask stays non-null until the callback clears it.
 */
package cn.kd.dota.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.kd.dota.R;
import cn.kd.dota.app.activity.VideoDetailActivity;
import cn.kd.dota.app.adapter.VideoViewAsGridAdapter;
import cn.kd.dota.app.adapter.VideoViewAsListAdapter;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.BaseSearchesResult;
import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.Video;
import cn.dratalin.searches.SearchesVideoByKeyword;
import cn.dratalin.task.BaseSearchesAsyncTask;
import cn.dratalin.task.Logger;

import java.util.ArrayList;

public class VideosSearchFragment extends Fragment {
	private Bundle mBundle;
	private GridView gv_videos;
	private ListView lv_videos;
	private Dialog dialog;

	VideoViewAsListAdapter mVideoListAdapter;
	VideoViewAsGridAdapter mVideoGridViewListAdapter;
	boolean needUpdate = true;

	BaseSearchesAsyncTask mSearchesAsyncTask;
	private View v_more;
	/**
	 * On INVALIDATE, only the adapter whose needUpdate flag is set is refreshed, and the flag is
	 * cleared first so the next tick skips it. The handler then posts itself again one second
	 * later, so the loop runs until onPause or onDestroy removes the pending message.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				// list_type picks the adapter to check: 0 for the list adapter, 1 for the grid
				// adapter; any other value only reschedules.
				switch (list_type) {
				case 0:
					needUpdate = mVideoListAdapter.getNeedUpdate();
					if (needUpdate) {
						mVideoListAdapter.setNeedUpdate(false);
						mVideoListAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					needUpdate = mVideoGridViewListAdapter.getNeedUpdate();
					if (needUpdate) {
						mVideoGridViewListAdapter.setNeedUpdate(false);
						mVideoGridViewListAdapter.notifyDataSetChanged();
					}

					break;

				default:
					break;
				}
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
				break;
			default:
				break;
			}

		}
	};
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes straight into videos, the list both adapters display, so the
			// clicked row and the entry match.
			Video video = videos.get(position);
			gotoVideoDetail(video);
		}
	};
	/**
	 * Both start at different values so they never compare equal before the first onScroll call.
	 */
	int mVisibleItem = -1;
	int mTotalItemCount = -2;
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		boolean prepare = true;
		long lastUpdateTime = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Logger.d("onScrollStateChanged -- >" + scrollState);
			// When scrolling stops, any pending refresh is dropped and one runs at once; while
			// scrolling, each state change pushes the refresh back to one second later.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (mVisibleItem == mTotalItemCount) {
				}
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessage(INVALIDATE);
			} else {
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mVisibleItem = firstVisibleItem + visibleItemCount;
			mTotalItemCount = totalItemCount;
			Logger.d("onScroll ->" + firstVisibleItem + "   "
					+ visibleItemCount + "   " + totalItemCount);
			// The end is reached when first plus visible equals total, e.g. 12 + 8 == 20; a total
			// of 0 is excluded so getChildAt(-1) is never reached on an empty list.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount != 0) {
				Rect rect = new Rect();
				// getChildAt indexes attached children, not adapter positions, so visibleItemCount
				// - 1 is the bottom row on screen.
				View lastChild = view.getChildAt(visibleItemCount - 1);
				lastChild.getGlobalVisibleRect(rect);
				Logger.i("onScroll ->" + rect.height() + "   "
						+ lastChild.getHeight() + "   " + prepare);
				// Allows at most one page request per second.
				if (System.currentTimeMillis() - lastUpdateTime > 1000) {
					// The globally visible rect is as tall as the child only when the last row is
					// fully on screen, so a partly shown row starts no load.
					if (rect.height() == lastChild.getHeight()) {
						// A page is requested only with no task in flight and fewer videos held
						// than result.getTotal(): with 20 held of 45, page 2 is fetched; at 45
						// paging stops.
						if (mSearchesAsyncTask == null && result != null
								&& videos.size() < result.getTotal()) {
							lastUpdateTime = System.currentTimeMillis();
							prepare = false;
							v_more.setVisibility(View.VISIBLE);
							// The empty tag marks a paging request, so onResult appends instead of
							// replacing the list.
							mSearchesAsyncTask = new BaseSearchesAsyncTask(
									mSearchesCallBack, "");
							// page is raised before the request; onResult lowers it again on
							// failure, so the next scroll asks for the same page.
							message.setPage(++page);
							mSearchesAsyncTask.execute(message);
						}
					} else {
						prepare = true;
					}
				}

			}

		}
	};

	BaseSearchesAsyncTask.SearchesCallBack mSearchesCallBack = new BaseSearchesAsyncTask.SearchesCallBack() {

		@Override
		public void onResult(String tag, RequestGetMessage requestMessage,
				JSONCreator result) {

			if (dialog != null) {
				dialog.dismiss();
			}
			v_more.setVisibility(View.GONE);
			// A null result or an ErrorException counts as failure; the error's own description is
			// shown when there is one.
			if (result == null || result instanceof ErrorException) {
				if (result == null) {
					ToastShow.showMessage("加载失败，试试重新加载");
				} else {
					ToastShow.showMessage(((ErrorException) result)
							.getDescription_cn());
				}
				if (tag.equals("")) {
					page--;// 请求失败，需要将加载的页面回置为原来的值
				}

			} else {
				// A non-empty tag means a fresh query, so the list is emptied, page restarts at 1,
				// and the adapters are detached and reattached so the views rebuild from the empty
				// list.
				if (!tag.equals("")) {
					videos.clear();
					page = 1;
					lv_videos.setAdapter(null);
					gv_videos.setAdapter(null);
					mVideoListAdapter.notifyDataSetChanged();
					mVideoGridViewListAdapter.notifyDataSetChanged();
					lv_videos.setAdapter(mVideoListAdapter);
					gv_videos.setAdapter(mVideoGridViewListAdapter);
				}
				// The tags "0", "1" and "2" also record which ordering the fresh results use.
				if (tag.equals("0")) {
					order_type = 0;
				} else if (tag.equals("1")) {
					order_type = 1;
				} else if (tag.equals("2")) {
					order_type = 2;
				}

				BaseSearchesResult r = ((BaseSearchesResult) result);

				videos.addAll(r.getVideos());

				if (list_type == 0)
					mVideoListAdapter.notifyDataSetChanged();
				else
					mVideoGridViewListAdapter.notifyDataSetChanged();

			}
			// Cleared on both success and failure so onScroll can start the next request.
			mSearchesAsyncTask = null;
		}

		@Override
		public JSONCreator onCreate() {
			// Supplies the empty object the task fills from the response.
			return new BaseSearchesResult();
		}
	};

	private SearchesVideoByKeyword message;
	private BaseSearchesResult result;

	boolean hasMore = false;
	String nextPage = "";
	private static final int INVALIDATE = 100;

	private String keyword = "";
	private int list_type = 0;
	private int order_type = 0;
	private int page = 1;

	private ArrayList<Video> videos = new ArrayList<Video>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBundle = getArguments();
		// Saved state, when present, replaces the arguments; it carries the same keys, written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
		}
		initData();
		View v = inflater.inflate(R.layout.box_fragment_searches, null);
		initView(v);
		initMore(v);
		return v;
	}

	@Override
	public void onResume() {
		// Refreshes both adapters and starts the once-a-second INVALIDATE loop.
		mVideoListAdapter.notifyDataSetChanged();
		mVideoGridViewListAdapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(INVALIDATE);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Only handleMessage posts the next tick, so removing pending messages ends the loop.
		mHandler.removeMessages(INVALIDATE);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(INVALIDATE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the list, query, keyword, first result and page under the keys initData reads, so
		// paging resumes at the same page after recreation.
		outState.putParcelableArrayList("videos", videos);
		outState.putParcelable("message", message);
		outState.putString("keyword", keyword);
		outState.putParcelable("result", result);
		outState.putInt("page", page);
	}

	/**
	 * message must be present for paging. When no saved videos exist, as on first creation, the
	 * list is seeded from result, so result must be non-null then; page defaults to 1.
	 */
	private void initData() {
		message = (SearchesVideoByKeyword) mBundle.getParcelable("message");
		result = (BaseSearchesResult) mBundle.getParcelable("result");

		keyword = mBundle.getString("keyword");
		page = mBundle.getInt("page", 1);

		ArrayList<Video> vs = mBundle.getParcelableArrayList("videos");
		if (vs != null) {
			videos.addAll(vs);
		} else {
			videos.addAll(result.getVideos());
		}
		// Both adapters get the same videos instance, so adding to it and notifying is enough to
		// show new rows.
		mVideoListAdapter = new VideoViewAsListAdapter(getActivity(), videos,
				keyword);
		mVideoGridViewListAdapter = new VideoViewAsGridAdapter(getActivity(),
				videos);

	}

	private void initMore(View view) {
		// The loading indicator stays hidden until onScroll starts a page request.
		v_more = view.findViewById(R.id.v_more);
		v_more.setVisibility(View.GONE);
	}

	private void initView(View v) {
		lv_videos = (ListView) v.findViewById(R.id.lv_videos);
		lv_videos.setOnScrollListener(mOnScrollListener);
		lv_videos.setOnItemClickListener(mOnItemClickListener);
		lv_videos = (ListView) v.findViewById(R.id.lv_videos);
		lv_videos.setAdapter(mVideoListAdapter);
	}

	private void gotoVideoDetail(Video video) {
		// Opens the detail screen with a playback path built from the video id, the title, and the
		// video and its user as parcelables.
		Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
		String videoId = video.getId();
		String path = "http://m.youku.com/smartphone/pvs?vid=" + videoId
				+ "&format=3gphd&cid=86&stat_down_=1";
		intent.putExtra("path", path);
		intent.putExtra("title", video.getTitle());
		Bundle bundle = new Bundle();
		bundle.putParcelable("video", video);
		bundle.putParcelable("user", video.getUser());
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
}
