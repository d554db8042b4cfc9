/*
 * Shows one video's page as four tabs: detail, comments, related videos and the author's
 * playlists. Each tab's data is fetched over the network only when that tab is first shown. Each
 * show method hides every pane, then either reveals the finished pane or shows the loading pane
 * and calls the tab's search method. The search method records the tab in `state` and starts one
 * request unless one is running or the data is finished. Each reply sets its finished flag,
 * renders into its pane, and reveals that pane only if `state` still names its tab. Comment
 * posting uses an edit bar owned by the hosting activity. Playlist clicks run a search and then
 * open another activity.
 */
package cn.kd.dota.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.app.ActivityUserVideos;
import cn.kd.dota.app.activity.Oauth2Activity;
import cn.kd.dota.app.dialog.RollProgressDialog;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBCommonHelp;
import cn.kd.dota.util.NetState;
import cn.kerwin.common.view.PullDownLoadListView;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.BaseSearches;
import cn.dratalin.BaseSearchesResult;
import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;
import cn.dratalin.UserInfo;
import cn.dratalin.bean.Comment;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.PlayList;
import cn.dratalin.bean.User;
import cn.dratalin.bean.Video;
import cn.dratalin.comments.CommentsByVideo;
import cn.dratalin.comments.CommentsByVideoResult;
import cn.dratalin.comments.CommentsCreate;
import cn.dratalin.comments.CommentsCreateResult;
import cn.dratalin.playlists.PlayListsByUser;
import cn.dratalin.playlists.PlayListsByUserResult;
import cn.dratalin.playlists.PlayListsVideos;
import cn.dratalin.task.BaseGetAsyncTask;
import cn.dratalin.task.BasePostAsyncTask;
import cn.dratalin.task.BaseSearchesAsyncTask;
import cn.dratalin.task.Logger;
import cn.dratalin.videos.VideosByRelated;
import cn.dratalin.videos.VideosByRelatedResult;
import cn.dratalin.videos.VideosByUser;
import cn.dratalin.videos.VideosShow;
import cn.dratalin.videos.VideosShowResult;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情的界面，包含：基本视频信息，网友评论，相关视频，视频专辑
 */
@SuppressLint("NewApi")
public class VideoDetailFragment extends Fragment {
	
	/**
	 * Values of `state`, which holds the tab the user last asked for; each reply compares `state`
	 * with its own tab before revealing its pane.
	 */
	private static final int DETAIL = 0;
	private static final int LOADING = 1;
	private static final int COMMENTS = 2;
	private static final int RELATIVES = 3;
	private static final int PLAYLISTS = 4;

	/**
	 * Root view inflated in onCreateView; every pane is looked up from it, while the comment edit
	 * bar comes from the activity's layout instead.
	 */
	View view;
	/**
	 * Failure pane shown by showNetUnConnetion when a request gets no reply; its button retries
	 * the tab named by `state`.
	 */
	LinearLayout ll_tab_net;
	TextView tv_error_info;
	Button bt_refresh;
	
	// 视频详情
	ViewGroup ll_tab_detail;
	TextView  tv_author, tv_comments_count, tv_discription, tv_favirot_count;	// 视频详情条目
	TextView  tv_play_count, tv_publicsh, tv_type, tv_title;		// 视频详情条目
	
	// 评论列表
	PullDownLoadListView lv_tab_comments;
	TextView tv_comments_num;	// 评论列表项标题
	
	// 相关视频列表
	PullDownLoadListView lv_tab_relatives;
	TextView tv_relatives_num;
	
	// 视频专辑
	PullDownLoadListView lv_tab_playlists;
	TextView tv_playlists_num;
	
	// 共用内容
	LinearLayout ll_tab_loading;
	ProgressBar pb_tab_loading;
	
	/**
	 * Single shared loader used by the related-video and playlist adapters to fill their preview
	 * images.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();	// 缓存图片使用的
	RadioGroup rg_tabs;

	/**
	 * These three views belong to the hosting activity's layout, not to `view`; initConmentsTab
	 * finds them through getActivity().
	 */
	Button bt_comment_confim;
	LinearLayout ll_comment_edit;
	EditText et_comment_edit;			// 评论框
	
	// variable
	FragmentManager mFragmentManager;
	/**
	 * Progress dialog opened by goToSearch; the search reply and onDestroy both dismiss it.
	 */
	AlertDialog dialog;
	/**
	 * Set from the bundle in initData and replaced by the full record when the detail reply
	 * succeeds; its id keys the detail, comment and related requests.
	 */
	Video 	mVideo;
	/**
	 * Author of the video; its id is the only key of the playlist request, so it must be present
	 * before that tab is opened.
	 */
	private User	mUser;
	
	// video detail
	private BaseGetAsyncTask	 mVideosShowTask;
	/**
	 * onCreate supplies the empty result object that the task fills from the reply; onResult
	 * receives that object, an ErrorException, or null.
	 */
	BaseGetAsyncTask.CallBack mVideosShowCallBack = new BaseGetAsyncTask.CallBack() {
		@Override
		public JSONCreator onCreate() {
			return new VideosShowResult();
		}

		@Override
		public void onResult(JSONCreator result) {
			// 1 init
			if(result != null && !(result instanceof ErrorException)){
				// The flag is set before rendering, so a later showDetail reveals the pane instead
				// of asking again.
				detail_finished = true;
				mVideosShowTask = null;
				mVideo = ((VideosShowResult)result).getVideo();
				onRefreshDetail();
				// If the user has moved to another tab, the rendered pane stays hidden until the
				// detail tab is chosen again.
				if(state == DETAIL){
					showDetail();
				}
				mVideosShowTask = null;
			}else if(result instanceof ErrorException){
				// On an error reply the pane is filled from the video passed in, and the tab is
				// still marked finished, so it will not request again.
				onRefreshDetail();
				detail_finished = true;
				if(state == DETAIL){
					showDetail();
				}
				mVideosShowTask = null;
			}else{
				// A null result means no reply, e.g. no network. The slot is cleared and the
				// failure pane offers 重新加载; coming back to this tab also asks again.
				mVideosShowTask = null;
				if(state == DETAIL){
					showNetUnConnetion();
				}
			}
		}
	};
	
	/**
	 * 渲染视频详情界面
	 */
	private void onRefreshDetail(){
		// 2 渲染
		tv_author.setText(mVideo.getUser().getName());
		tv_comments_count.setText(mVideo.getComment_count() + "");
		tv_discription.setText(mVideo.getDescription());
		tv_favirot_count.setText(mVideo.getFavorite_count() + "");
		tv_play_count.setText(mVideo.getView_count() 	+ "");
		tv_publicsh.setText(mVideo.getPublished());
		tv_type.setText(mVideo.getCategory());
		tv_title.setText(mVideo.getTitle());
	}
	
	// updata comments
	private int comments_num = 0;
	private int comments_page = 1;
	/**
	 * One slot shared by the first-page load, the reload after posting and the load-more listener;
	 * onCommentSearch starts nothing while it holds a task.
	 */
	private BaseGetAsyncTask mCommentByVideoTask;
	/**
	 * Last first-page reply; onRefreshComments appends its comments each time it runs.
	 */
	CommentsByVideoResult mCommentsByVideoResult; 
	BaseGetAsyncTask.CallBack mCommentByVideoCallBack = new BaseGetAsyncTask.CallBack() {
		@Override
		public JSONCreator onCreate() {
			return new CommentsByVideoResult();
		}

		@Override
		public void onResult(JSONCreator result) {
			// 1 init
			if(result == null || result instanceof ErrorException){
				
				if(result instanceof ErrorException){
					// On an error the header text is still set, from whatever `comments` already
					// holds, and the list is shown as finished.
					onRefreshComments();
					comments_finished= true;
					if(state == COMMENTS){
						showComments();
					}
					mCommentByVideoTask = null;
				}
				
				if(result == null){
					// No reply: as for the detail, the failure pane offers 重新加载.
					mCommentByVideoTask = null;
					if(state == COMMENTS){
						showNetUnConnetion();
					}
				}
			}else{
				
				comments_finished = true;
				mCommentByVideoTask = null;
				
				mCommentsByVideoResult = (CommentsByVideoResult) result;
				// Server-side total, not the number loaded; the load-more listener's hasMore
				// compares it with the list size.
				comments_num = mCommentsByVideoResult.getTotal();
				
				onRefreshComments();
				if(state == COMMENTS){
					showComments();
				}
				mCommentByVideoTask = null;
				
			}
		
		}
	};
	
	private BasePostAsyncTask mCommentAddTask;
	/**
	 * Each outcome of a post shows its own toast message. After any outcome, the first page of
	 * comments is requested again through commentRefreshCallBack.
	 */
	BasePostAsyncTask.CallBack mCommentAddCallBack = new BasePostAsyncTask.CallBack() {
		@Override
		public JSONCreator onCreate() {
			return new CommentsCreateResult();
		}
		@Override
		public void onResult(JSONCreator result) {
			if(result == null){
				ToastShow.showMessage("\u8bc4\u8bba\u5931\u8d25\u4e86");
			}else{
				if(result instanceof ErrorException){
					ToastShow.showMessage("\u8bc4\u8bba\u5931\u8d25\u4e86\uff0c\u5237\u65b0\u540e\u518d\u8bd5\u8bd5\uff1f");
				}else{
					ToastShow.showMessage("\u8bc4\u8bba\u6210\u529f\uff0c\u53ef\u80fd\u9700\u8981\u8fc7\u51e0\u5206\u949f\u624d\u53ef\u4ee5\u770b\u5230\u60a8\u7684\u8bc4\u8bba");
					CommentsCreateResult r = (CommentsCreateResult)result;
					r.getId();
					// An analytics event is sent on success only, tagged with the video title.
					MobclickAgent.onEvent(getActivity(), "comment_create", mVideo.getTitle());
				}
			}
			//---- update comment
			mCommentByVideoTask = new BaseGetAsyncTask(commentRefreshCallBack);
			CommentsByVideo message = new CommentsByVideo();
			message.setClient_id(UserInfo.CLIENT_ID);
			message.setVideo_id(mVideo.getId());
			mCommentByVideoTask.execute(message);
		}
	};
	/**
	 * On any non-null reply, errors included, this clears the slot and marks comments finished; it
	 * does not change the list or the adapter.
	 */
	BaseGetAsyncTask.CallBack commentRefreshCallBack = new BaseGetAsyncTask.CallBack() {
		@Override
		public JSONCreator onCreate() {
			return new CommentsByVideoResult();
		}
		@Override
		public void onResult(JSONCreator result) {
			if(result != null){
				mCommentByVideoTask = null;
				comments_finished = true;
			}
		}
	};
	
	/**
	 * 渲染评论界面的item
	 */
	private void onRefreshComments(){
		// Null until a first-page reply succeeds, so after an early error only the header text
		// changes.
		if(mCommentsByVideoResult != null){
			comments.addAll(mCommentsByVideoResult.getComments());
		}
		
		// The header uses the server total, not the list size: with 20 of 57 comments loaded it
		// shows 57.
		if(comments.size() == 0){
			tv_comments_num.setText("\u8fd8\u6ca1\u6709\u4efb\u4f55\u8bc4\u8bba\u54e6");
		}else{
			tv_comments_num.setText("\u5171" + comments_num + "\u6761\u8bc4\u8bba");
		}
		
		// The adapter reads `comments` directly, so it must be told after each change.
		mCommentAdapter.notifyDataSetChanged();
	}
	
	// updata relatives
	private int relatives_num = 0;
	private int relatives_page = 1;
	/**
	 * Non-null while the related-video request runs; cleared on every kind of reply.
	 */
	private BaseGetAsyncTask mVideosRelativesTask;
	VideosByRelatedResult mVideosByRelatedResult;
	BaseGetAsyncTask.CallBack mVideoRelativesCallBack = new BaseGetAsyncTask.CallBack() {
		@Override
		public JSONCreator onCreate() {
			return new VideosByRelatedResult();
		}

		@Override
		public void onResult(JSONCreator result) {
			
			Logger.d(result + "    is result");
			
			// These three ifs are independent but exclusive: success, error, or null, which
			// shows the failure pane.
			if(result != null && !(result instanceof ErrorException)){
				relatives_finished = true;
				mVideosRelativesTask = null;
				mVideosByRelatedResult = (VideosByRelatedResult)result;
				// The server total is shown in the header, while the list holds only what the
				// single request returned (count 20). For example, a total of 150 shows 150 above
				// 20 rows.
				relatives_num = mVideosByRelatedResult.getTotal();
				onRefreshRelated();
				if(state == RELATIVES){
					showRelatives();
				}
				mVideosRelativesTask = null;
			}
			
			if(result instanceof ErrorException){
				onRefreshRelated();
				relatives_finished = true;
				if(state == RELATIVES){
					showRelatives();
				}
				mVideosRelativesTask = null;
			}
			
			if(result == null){
				// No reply: as for the detail, the failure pane offers 重新加载.
				mVideosRelativesTask = null;
				if(state == RELATIVES){
					showNetUnConnetion();
				}
			}
		}
	};

	/**
	 * Appends the last reply's videos to `relatives` and sets the header text from relatives_num.
	 */
	private void onRefreshRelated(){
		// 2 渲染
		if(mVideosByRelatedResult != null){
			relatives.addAll(mVideosByRelatedResult.getVideos());
		}
		
		if(relatives.size() == 0){
			tv_relatives_num.setText("\u6ca1\u80fd\u83b7\u53d6\u5230\u76f8\u5173\u89c6\u9891  %>_<%");
		}else{
			tv_relatives_num.setText("\u60a8\u53ef\u80fd\u5bf9\u4e0b\u9762\u7684" + relatives_num + "\u4e2a\u89c6\u9891\u4e5f\u611f\u5174\u8da3");
		}
		
		mRelativesAdapter.notifyDataSetChanged();
	}
	
	// updata playlists
	private BaseGetAsyncTask mPlayListByUserTask;
	/**
	 * Last successful playlist reply; onRefreshPlayLists appends its playlists.
	 */
	private PlayListsByUserResult mPlaylistsResult;
	BaseGetAsyncTask.CallBack mPlayListsByUserCallBack = new BaseGetAsyncTask.CallBack() {
		@Override
		public JSONCreator onCreate() {
			return new PlayListsByUserResult();
		}

		@Override
		public void onResult(JSONCreator result) {
			if(result != null && !(result instanceof ErrorException)){
				playlists_finished = true;
				mPlaylistsResult = (PlayListsByUserResult)result;
				onRefreshPlayLists();
				if(state == PLAYLISTS){
					showPlayLists();
				}
				mPlayListByUserTask = null;
			}
			
			if(result instanceof ErrorException){
				onRefreshPlayLists();
				playlists_finished = true;
				if(state == PLAYLISTS){
					showPlayLists();
				}
				mPlayListByUserTask = null;
			}
			
			if(result == null){
				// No reply: as for the detail, the failure pane offers 重新加载.
				mPlayListByUserTask = null;
				if(state == PLAYLISTS){
					showNetUnConnetion();
				}
			}
		}
	};

	/**
	 * Unlike the other tabs, the header count here is the list size and not a server total.
	 */
	private void onRefreshPlayLists(){
		// 2 渲染
		if(mPlaylistsResult != null){
			playlists.addAll(mPlaylistsResult.getPlaylists());
		}
		
		if(playlists.size() == 0){
			tv_playlists_num.setText("\u6ca1\u6709\u83b7\u5f97\u5230\u8be5\u4f5c\u8005\u7684\u89c6\u9891\u4e13\u8f91\uff0c>_<");
		}else{
			tv_playlists_num.setText("\u4f5c\u8005\u5171\u6709" + playlists.size() + "\u4e2a\u89c6\u9891\u4e13\u8f91");
		}
		
		mPlayListsAdapter.notifyDataSetChanged();
	} 
	
	// data
	private boolean detail_finished = false;
	private boolean comments_finished = false;
	private boolean relatives_finished = false;
	private boolean playlists_finished = false;
	
	/**
	 * Lists backing the three adapters. Replies append to them; only `comments` is ever cleared,
	 * by the refresh icon.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private List<Video>  relatives = new ArrayList<Video>();
	private List<PlayList> playlists = new ArrayList<PlayList>();
	private int playlists_num = 0;
	private int playlists_page = 1;
	/**
	 * Starts on COMMENTS, the tab that initRadioGroup checks first.
	 */
	private int state = COMMENTS;
	
	private boolean needUpdate = false;
	private final int INVALITE = 212;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters come from the fragment
		// container when it is attached.
		view  = inflater.inflate(R.layout.box_fragment_detail, null);
		mFragmentManager = this.getActivity().getSupportFragmentManager();
		// On a restore, all four tabs are marked unfinished so each one requests again when it is
		// shown.
		if(savedInstanceState != null){
			detail_finished = false;
			comments_finished = false;
			relatives_finished = false;
			playlists_finished = false;
		}
		// The saved state and the arguments both use the keys "video" and "user". This must run
		// before initView, because choosing the first tab there can already send a request that
		// uses mVideo.
		initData((savedInstanceState == null ? getArguments() : savedInstanceState));
		initView();
		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// The two image lists redraw on resume.
		mPlayListsAdapter.notifyDataSetChanged();
		mRelativesAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Replies that come after the screen is gone would touch its views and its activity. The
		// playlist search's dialog, which its reply would close, is closed here.
		for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[] { mVideosShowTask, mCommentByVideoTask, mVideosRelativesTask, mPlayListByUserTask, searchesAsyncTask })
			if (task != null)
				task.cancel(true);
		if (dialog != null)
			dialog.dismiss();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones initData reads back on restore.
		outState.putParcelable("video", mVideo);	// 保存了video值
		outState.putParcelable("user", mUser);		// 保存了作者信息
	}
	
	private void initData(Bundle bundle){
		
		mVideo = bundle.getParcelable("video");	// 获取传递过来的视频信息
		mUser = bundle.getParcelable("user");	// 获取作者信息
		
	}

	/**
	 * 加载UI
	 */
	private void initView(){
		// initRadioGroup comes last: checking a tab calls hideAll, which touches every pane, so
		// all panes must already be looked up.
		initNetContent();
		initConmentsTab();	// 评论界面
		initDetailTab();	// 搜索详情
		initRelativesTab();	// 相关视频
		initLoadingTab();
		initPlayListTab();
		initRadioGroup();	// 标签页
	}
	

	private void initNetContent() {
		ll_tab_net = (LinearLayout) view.findViewById(R.id.ll_tab_net);
		tv_error_info = (TextView) view.findViewById(R.id.tv_error_info);
		bt_refresh = (Button) view.findViewById(R.id.bt_refresh);
		
		ll_tab_net.setVisibility(View.GONE);
		bt_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 means no network and only shows a toast. 0 and 1 both retry; any other value
				// does nothing.
				switch (NetState.getNetState(getActivity())) {
				case -1:	// 没有网络
					ToastShow.showMessage("\u8fd8\u662f\u6ca1\u6709\u7f51\u7edc~~");
					break;
				case 0:	
				case 1:
					// The search method is called directly, not through its show method, so the
					// failure pane stays visible until the reply reveals the tab. The failure
					// branch cleared the slot, so a request does start.
					switch (state) {
					case DETAIL:
						onVideoSearch();
						break;
					case COMMENTS:
						onCommentSearch();
						break;
					case RELATIVES:
						onRelativesSearch();
						break;
					case PLAYLISTS:
						onPlayListsSearch();
						break;
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 作者视频专辑
	 */
	private void initPlayListTab() {
		// The header takes list position 0, so the click handler subtracts 1 to index `playlists`.
		lv_tab_playlists = (PullDownLoadListView) view.findViewById(R.id.lv_tab_playlist);
		View header = View.inflate(getActivity(), R.layout.box_relative_header, null);
		tv_playlists_num = (TextView) header.findViewById(R.id.tv_total);
		// The header is added before setAdapter; older ListView versions reject headers added
		// after an adapter is set.
		lv_tab_playlists.addHeaderView(header);
		lv_tab_playlists.setAdapter(mPlayListsAdapter);
		lv_tab_playlists.setOnItemClickListener(mPlayListOnItemClickListener);
	}
	
	/**
	 * 展示加载条
	 */
	private void initLoadingTab() {
		ll_tab_loading = (LinearLayout) view.findViewById(R.id.ll_tab_loading);
	}
	
	/**
	 * 展示相关视频列表
	 */
	private void initRelativesTab() {
		lv_tab_relatives = (PullDownLoadListView) view.findViewById(R.id.lv_tab_relatives);
		
		View header = View.inflate(getActivity(), R.layout.box_relative_header, null);
		tv_relatives_num = (TextView) header.findViewById(R.id.tv_total);
		lv_tab_relatives.addHeaderView(header);
		lv_tab_relatives.setAdapter(mRelativesAdapter);
		lv_tab_relatives.setOnItemClickListener(mRelativesOnItemClickListener);
	}
	
	/**
	 * 展示视频详情
	 */
	private void initDetailTab() {
		ll_tab_detail = (ViewGroup) view.findViewById(R.id.ll_tab_detail);
		tv_author = (TextView) ll_tab_detail.findViewById(R.id.tv_author);
		tv_comments_count = (TextView) ll_tab_detail.findViewById(R.id.tv_comments_count);
		tv_discription = (TextView) ll_tab_detail.findViewById(R.id.tv_discription);
		tv_favirot_count = (TextView) ll_tab_detail.findViewById(R.id.tv_favirot_count);
		tv_play_count = (TextView) ll_tab_detail.findViewById(R.id.tv_play_count);
		tv_publicsh = (TextView) ll_tab_detail.findViewById(R.id.tv_publicsh);
		tv_type = (TextView) ll_tab_detail.findViewById(R.id.tv_type);
		tv_title = (TextView) ll_tab_detail.findViewById(R.id.tv_title);
	}

	public void showCommentView(int position){
		if(position > 0){
			Comment comment = comments.get(position-1);
			showCommentView("//@" + (comment.getUser() != null ? comment.getUser().getName() : "\u672a\u77e5") + ":" + comment.getContent(), comment.getId());
		}else{
			showCommentView("","");
		}
		
	}
	
	
	/**
	 * The comment id is stored as the edit text's tag. The cursor is placed at the start so new
	 * text goes in front of the quoted reply.
	 */
	public void showCommentView(String content, String comment_id){
		ll_comment_edit.setVisibility(View.VISIBLE);
		et_comment_edit.requestFocus();
		InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		et_comment_edit.setText(content);
		et_comment_edit.setSelection(0);// 设置光标
		et_comment_edit.setTag(comment_id);
		im.showSoftInput(et_comment_edit, 0);
		
	}

	/**
	 * 隐藏edittext 
	 */
	public void hideCommentView() {
		// The keyboard is closed before the bar is hidden. Otherwise the layout listener in
		// initConmentsTab would still see the bar in motion.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(et_comment_edit.getWindowToken(), 0); // 强制隐藏键盘
		et_comment_edit.clearFocus();
		ll_comment_edit.setVisibility(View.GONE);
	}
	
	/**
	 * 加载评论列表
	 */
	private void initConmentsTab() {
		lv_tab_comments = (PullDownLoadListView) view.findViewById(R.id.lv_tab_comments);
		View header = View.inflate(getActivity(), R.layout.box_comments_header, null);
		tv_comments_num = (TextView) header.findViewById(R.id.tv_total_comments);
		// Refresh cancels any comment task, resets the paging and the list, then calls
		// showComments. That call finds comments unfinished, shows loading and starts a new
		// first-page request.
		header.findViewById(R.id.iv_update).setOnClickListener(new View.OnClickListener() {
				
			@Override
				public void onClick(View arg0) {
					// 刷新
					if(mCommentByVideoTask != null){
						mCommentByVideoTask.cancel(true);
					}
					mCommentByVideoTask = null;
					comments_finished = false;
					comments_page = 1;
					comments.clear();
					showComments();
				}
			});
		
		// 评论输入框
		ll_comment_edit = (LinearLayout) getActivity().findViewById(R.id.ll_comment_edit);
		et_comment_edit = (EditText) getActivity().findViewById(R.id.et_comment_edit);
		bt_comment_confim = (Button) getActivity().findViewById(R.id.iv_comment_confim);
		
		bt_comment_confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String content = et_comment_edit.getText().toString();
				// Empty text only marks the field with an error; nothing is sent.
				if (TextUtils.isEmpty(content)) {
					et_comment_edit.setError("\u8bc4\u8bba\u4e0d\u80fd\u4e3a\u7a7a");
				} else {
					CommentsCreate comment = new CommentsCreate();
					comment.setAccess_token(UserInfo.ACCESS_TOKEN);
					comment.setContent(content);
					comment.setVideo_id(mVideo.getId());
					comment.setCaptcha_key("");
					comment.setCaptcha_text("");
					// The post task is not stored in any slot; its reply goes to
					// mCommentAddCallBack.
					new BasePostAsyncTask(mCommentAddCallBack).execute(comment);
					// The bar closes as soon as the post is sent, before any reply.
					hideCommentView();
				}
			}
		});
		
		// The listener hides the bar when the keyboard is dismissed some other way. It compares
		// the bar's top on screen with screen height minus bar height minus 5 px. For example,
		// with a 1280 px screen and a 100 px bar the limit is 1175. A top at 700 means the
		// keyboard is up and sets `show`. A later top at 1180 means it dropped, so the bar is
		// hidden.
		et_comment_edit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isload = false;// 是否调出键盘
			boolean show = false;

			@Override
			public void onGlobalLayout() {
				int[] location = new int[2];
				Rect rect = new Rect();
				ll_comment_edit.getLocationOnScreen(location);
				ll_comment_edit.getGlobalVisibleRect(rect);
				if (location[1] >= WorkInfo.getMetrics().heightPixels
						- ll_comment_edit.getHeight() - 5 && isload && show) {// 不可见并且关闭键盘
					ll_comment_edit.setVisibility(View.GONE);
					show = false;// 不用再次每次都隐藏键盘了，会闪动
				} else if (isload && location[1] < WorkInfo.getMetrics().heightPixels
						- ll_comment_edit.getHeight() - 5 && ll_comment_edit.getVisibility() == View.VISIBLE) {
					show = true;
				}
				// Once the bar has been visible, `isload` stays true. Hiding the bar clears
				// `show`, so the next opening must see the keyboard up before auto-hiding again.
				if (ll_comment_edit.getVisibility() == View.VISIBLE) {// 有些时候隐藏了再出现，又出现闪动效果不需要
					isload = true;
				} else {
					show = false;
				}
			}
		});
		
		lv_tab_comments.addHeaderView(header);
		lv_tab_comments.setAdapter(mCommentAdapter);
		lv_tab_comments.setOnItemClickListener(mCommentOnItemClickListener);
		
		// Load-more requests the page after comments_page. The first-page request sets no page and
		// comments_page starts at 1, so the first load-more asks for page 2.
		PullDownLoadListView.OnMoreLoadListener mOnMoreLoadListener = new PullDownLoadListView.OnMoreLoadListener() {
			
			@Override
			public void onMore() {
				mCommentByVideoTask = new BaseGetAsyncTask(new BaseGetAsyncTask.CallBack() {
					
					@Override
					public void onResult(JSONCreator result) {
						// Only a typed comment reply appends rows and advances the page.
						// moreLoadFinish runs on every outcome, so the list always leaves its
						// loading footer.
						if(result instanceof CommentsByVideoResult){
							comments.addAll(((CommentsByVideoResult) result).getComments());
							mCommentAdapter.notifyDataSetChanged();
							comments_page++;
						}
						lv_tab_comments.moreLoadFinish();
					}
					
					@Override
					public JSONCreator onCreate() {
						return new CommentsByVideoResult();
					}
				});
				CommentsByVideo message = new CommentsByVideo();
				message.setClient_id(UserInfo.CLIENT_ID);
				message.setVideo_id(mVideo.getId());
				message.setPage(comments_page + 1);
				
				mCommentByVideoTask.execute(message);
			}
			
			@Override
			public boolean hasMore() {
				// For example, 20 loaded of 57 total returns true; at 57 of 57 the listener stops
				// asking.
				return comments.size() < comments_num;
			}
		};
		lv_tab_comments.setOnMoreLoadListener(mOnMoreLoadListener);
	}
	
	/**
	 * 标签选项按钮
	 */
	private void initRadioGroup() {
		rg_tabs = (RadioGroup) view.findViewById(R.id.rg_tabs);
		rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_detail:
					showDetail();
					break;
				case R.id.rb_comment:
					showComments();
					break;
				case R.id.rb_relative:
					showRelatives();
					break;
				case R.id.rb_hd:
					showPlayLists();
					break;

				default:
					break;
				}
			}
		});
		// When this changes the checked button, the listener above runs. The comments pane is then
		// shown and loaded like any later tab switch.
		rg_tabs.check(R.id.rb_comment);
	}
	
	/**
	 * 当前产生的错误是由于网络没有连接
	 */
	protected void showNetUnConnetion(){
		// hideAll first, so the failure pane is the only one visible.
		hideAll();
		ll_tab_net.setVisibility(View.VISIBLE);
	}

	/**
	 * 展示视频详细信息
	 */
	private void showDetail() {
		// Every show method follows this pattern: hide all panes, then either reveal the finished
		// pane or show loading and start the request.
		hideAll();
		
		if(!detail_finished){	// detail 没有加载完成，加载的界面
			showLoading();
			onVideoSearch();
		}else{					// 界面已经加载完成
			ll_tab_detail.setVisibility(View.VISIBLE);
			ll_tab_detail.requestFocus();
		}
	}

	/**
	 * 展示视频评论
	 */
	private void showComments() {
		hideAll();
		
		if(!comments_finished){	// detail 没有加载完成，加载的界面
			showLoading();
			onCommentSearch();
		}else{					// 界面已经加载完成
			lv_tab_comments.setVisibility(View.VISIBLE);
			lv_tab_comments.requestFocus();
		}
	}
	
	/**
	 * 展示相关视频
	 */
	private void showRelatives(){
		hideAll();
		
		if(!relatives_finished){ // detail 没有加载完成，加载的界面
			showLoading();
			onRelativesSearch();
		}else{					// 界面已经加载完成
			lv_tab_relatives.setVisibility(View.VISIBLE);
			lv_tab_relatives.requestFocus();
		}
	}
	
	/**
	 * 展示关于作者所有视频专辑
	 */
	private void showPlayLists(){
		hideAll();
		
		if(!playlists_finished){ // detail 没有加载完成，加载的界面
			showLoading();
			onPlayListsSearch();
		}else{					// 界面已经加载完成
			lv_tab_playlists.setVisibility(View.VISIBLE);
			lv_tab_playlists.requestFocus();
		}
	}
	
	/**
	 * 展示加载界面
	 */
	private void showLoading(){
		ll_tab_loading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏所有界面
	 */
	private void hideAll(){
		this.ll_tab_detail.setVisibility(View.GONE);
		this.lv_tab_comments.setVisibility(View.GONE);
		this.lv_tab_relatives.setVisibility(View.GONE);
		this.ll_tab_loading.setVisibility(View.GONE);
		this.lv_tab_playlists.setVisibility(View.GONE);
		this.ll_tab_net.setVisibility(View.GONE);
	}
	
	/**
	 * `state` is set even when no request starts, so a reply already in flight still reveals this
	 * tab.
	 */
	private void onVideoSearch(){
		this.state = DETAIL;
		if(mVideosShowTask == null && detail_finished == false){
			mVideosShowTask = new BaseGetAsyncTask(mVideosShowCallBack);
			VideosShow message = new VideosShow();
			message.setClient_id(UserInfo.CLIENT_ID);
			message.setVideo_id(mVideo.getId());
			message.setExt("");
			mVideosShowTask.execute(message);
		}
	}
	
	/**
	 * 评论界面首次获取
	 */
	private void onCommentSearch(){
		this.state = COMMENTS;
		// The guard keeps one first-page request at a time and none once comments are finished.
		if(mCommentByVideoTask == null && comments_finished == false){
			mCommentByVideoTask = new BaseGetAsyncTask(mCommentByVideoCallBack);
			CommentsByVideo message = new CommentsByVideo();
			message.setClient_id(UserInfo.CLIENT_ID);
			message.setVideo_id(mVideo.getId());
			mCommentByVideoTask.execute(message);
		}
	}
	
	private void onRelativesSearch(){
		this.state = RELATIVES;
		if(mVideosRelativesTask == null && relatives_finished == false){
			mVideosRelativesTask = new BaseGetAsyncTask(mVideoRelativesCallBack);
			VideosByRelated message = new VideosByRelated();
			message.setClient_id(UserInfo.CLIENT_ID);
			message.setVideo_id(mVideo.getId());
			// The related tab makes this one request for 20 videos; it has no load-more listener.
			message.setCount(20);
			mVideosRelativesTask.execute(message);
		}
	}
	
	private void onPlayListsSearch(){
		this.state = PLAYLISTS;
		if(mPlayListByUserTask == null && playlists_finished == false){
			mPlayListByUserTask = new BaseGetAsyncTask(mPlayListsByUserCallBack);
			PlayListsByUser message = new PlayListsByUser();
			// Fails if mUser was not supplied in the bundle.
			message.setUser_id(mUser.getId());
			mPlayListByUserTask.execute(message);
		}
	}
	
	/**
	 * Rows are reused through the holder kept in each row's tag, so the findViewById lookups run
	 * once per row view.
	 */
	BaseAdapter mCommentAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHoler vh = null;
			if(convertView == null){
				vh = new ViewHoler();
				convertView = View.inflate(getActivity(), R.layout.box_comment_item, null);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_user);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
				vh.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
				vh.initOnclick();
				convertView.setTag(vh);
			}else{
				vh = (ViewHoler) convertView.getTag();
			}
			
			vh.position = position;
			
			// ListView wraps this adapter behind its header, so `position` here already excludes
			// the header and indexes `comments` directly.
			Comment comment = comments.get(position);
			vh.tv_content.setText(comment.getContent());
			vh.tv_name.setText(comment.getUser() != null ? comment.getUser().getName() : "\u672a\u77e5");
			vh.tv_source.setText("\u6765\u81ea" + (comment.getSource() != null ? comment.getSource().getName() : "\u672a\u77e5"));
			vh.tv_time.setText(comment.getPublished());
			
			return convertView;
		}

		class ViewHoler {
			int position;
			TextView tv_content, tv_name, tv_time, tv_source, tv_reply;

			void initOnclick() {
			}
		}

		@Override
		public long getItemId(int position) {
			// Both getItemId and getItem return the position itself; the clicked data is always
			// read from the lists by index.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return comments.size();
		}
	};

	BaseAdapter mRelativesAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The holder is built and attached only for a new row; reused rows fetch it from the
			// tag below.
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.box_video_item, null);
				ViewHelp vh = new ViewHelp();
				vh.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
				vh.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
				vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				vh.tv_play_count = (TextView) convertView.findViewById(R.id.tv_play_count);
				vh.tv_published = (TextView) convertView.findViewById(R.id.tv_published);
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.tv_total_time = (TextView) convertView.findViewById(R.id.tv_total_time);
				convertView.setTag(vh);
			}
			
			ViewHelp vh = (ViewHelp) convertView.getTag();
			// Row data comes straight from `relatives`, so the list must not change without
			// notifyDataSetChanged.
			Video video = relatives.get(position);
			
			vh.tv_author.setText(video.getUser().getName());
			vh.tv_play_count.setText(video.getView_count()+"");
			vh.tv_published.setText(video.getPublished());
			vh.tv_title.setText(video.getTitle());
			vh.tv_total_time.setText(stringForTime(video.getDuration()));
			imageLoader.displayImage(video.getThumbnail(), vh.iv_preview, WorkInfo.preview_options, new WorkInfo.AnimateFirstDisplayListener());
			return convertView;
		}
		class ViewHelp {
			TextView tv_title, tv_play_count, tv_author, tv_published, tv_total_time;
			ImageView iv_preview, iv_play;
		}
		
		// The value is treated as whole seconds. For example, 3725 gives "1:02:05", and 125 gives
		// "02:05".
		private String stringForTime(int totalSeconds) {
		    int seconds = totalSeconds % 60;
		    int minutes = (totalSeconds / 60) % 60;
		    int hours   = totalSeconds / 3600;

		    if (hours > 0) {
		        return String.format("%d:%02d:%02d", hours, minutes, seconds);
		    } else {
		        return String.format("%02d:%02d", minutes, seconds);
		    }
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return relatives.size();
		}
	};
	
	BaseAdapter mPlayListsAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.box_playlist_item, null);
				ViewHelp vh = new ViewHelp();
				vh.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
				vh.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
				vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				vh.tv_play_count = (TextView) convertView.findViewById(R.id.tv_play_count);
				vh.tv_published = (TextView) convertView.findViewById(R.id.tv_publish_time);
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_total_time = (TextView) convertView.findViewById(R.id.tv_total_time);
				convertView.setTag(vh);
			}
			
			ViewHelp vh = (ViewHelp) convertView.getTag();
			PlayList playlist = playlists.get(position);
			vh.tv_author.setText(playlist.getUser().getName());
			vh.tv_play_count.setText(playlist.getVideo_count()+"");
			vh.tv_published.setText(playlist.getPublished());
			vh.tv_title.setText(playlist.getName());

			// Minutes are not folded into hours, so 3725 seconds shows as "62:05", and 125 as
			// "02:05".
			int minutes = playlist.getDuration() / 60;
			int seconds = playlist.getDuration() % 60;
			// 不足两位时补0
			vh.tv_total_time.setText((minutes >= 10 ? minutes + "" : "0" + minutes) + ":" + (seconds >= 10 ? seconds + "" : "0" + seconds));
			imageLoader.displayImage(playlist.getThumbnail(), vh.iv_preview, WorkInfo.preview_options, new WorkInfo.AnimateFirstDisplayListener());
			return convertView;
		}
		class ViewHelp {
			TextView tv_title, tv_play_count, tv_author, tv_published, tv_total_time;
			ImageView iv_preview, iv_play;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return playlists.size();
		}
	};
	
	// ----------------------------------------- listener
	AdapterView.OnItemClickListener mRelativesOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the header; rows start at 1.
			if(position != 0){
				Video video = relatives.get(position - 1);
				// The activity's own intent is reused with the new video and its author swapped in.
				// Finishing and restarting then reopens this screen on the chosen video.
				Intent intent = getActivity().getIntent();
				Bundle bundle=new Bundle();
				bundle.putParcelable("video",video);
				bundle.putParcelable("user",video.getUser());
				intent.putExtras(bundle);
				getActivity().finish();
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	};
	
	AdapterView.OnItemClickListener mCommentOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// 未登陆
			if(UserInfo.user == null){
				// A logged-out user gets a dialog whose positive button opens Oauth2Activity; a
				// logged-in user gets the edit bar.
				AlertDialog.Builder builder = null;
				// Older platforms use the default dialog theme; newer ones pass the holo light
				// theme to the builder.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					builder = new AlertDialog.Builder(getActivity());
				}else{
					builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
				}
				builder.setMessage("\u8bc4\u8bba\u9700\u8981\u767b\u5f55\uff0c\u786e\u5b9a\u73b0\u5728\u5c31\u53bb\u767b\u5f55\u4f18\u9177\u8d26\u53f7\u5417\uff1f");
				builder.setPositiveButton("\u767b\u5f55", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(getActivity(), Oauth2Activity.class));
					}
				});
				builder.setNegativeButton("\u53d6\u6d88", null);
				builder.show();
			}else{
				// 回复评论
				showCommentView(position);
			}
		}
	};
	
	AdapterView.OnItemClickListener mPlayListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// 获取专辑
			if(position != 0){
				PlayList playList = playlists.get(position - 1);
				// The request asks for the videos of the clicked playlist. goToSearch runs it and
				// builds its own intent from the reply.
				PlayListsVideos message = new PlayListsVideos();
				message.setPlaylist_id(playList.getId() + "");	// 专辑id
				
				Intent intent = new Intent(getActivity(), ActivityUserVideos.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("message", message);
				bundle.putString("title", playList.getName());
				intent.putExtras(bundle);
				goToSearch(message, playList.getName());
			}
		}
	};
	
	/**
	 * The dialog opens before the task starts. Cancelling the dialog cancels the task. The title
	 * travels with the task and comes back as `tag`.
	 */
	public void goToSearch(BaseSearches baseSearches, String title) {
		// show dialog
		dialog = RollProgressDialog.showNetDialog(getActivity());
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(searchesAsyncTask != null)
					searchesAsyncTask.cancel(true);
			}
		});
		
		// go to search
		searchesAsyncTask = new BaseSearchesAsyncTask(mSearchesCallBack, title);
		searchesAsyncTask.execute(baseSearches);
	}
	
	BaseSearchesAsyncTask searchesAsyncTask;
	BaseSearchesAsyncTask.SearchesCallBack mSearchesCallBack = new BaseSearchesAsyncTask.SearchesCallBack() {
		@Override
		public JSONCreator onCreate() {
			return new BaseSearchesResult();
		}
		@Override
		public void onResult(String tag, RequestGetMessage message, JSONCreator result) {

			// Hide Dialog
			if(dialog.isShowing())			dialog.dismiss();
			
			// check
			if(result == null){
				ToastShow.showMessage("\u83b7\u53d6\u89c6\u9891\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5\uff01");
			}else if(result instanceof ErrorException){
				ToastShow.showMessage("\u83b7\u53d6\u89c6\u9891\u6570\u636e\u5931\u8d25");
			}else{
				// jump activity 
				BaseSearchesResult r = (BaseSearchesResult) result;
				
				Bundle bundle = new Bundle();
				// The request, the parsed reply and the title are passed on to ActivityUserVideos.
				bundle.putSerializable("message", message);
				bundle.putParcelable("result", r);
				bundle.putString("title", tag);
				
				if(message instanceof VideosByUser){
					// For a by-user request, the author is taken from the local database, or a new
					// User is made. Either way the request's user id is set on it.
					User user = DBCommonHelp.getUserForId(((VideosByUser)message).getUser_id());
					user = user != null ? user : new User();
					user.setId(((VideosByUser)message).getUser_id());
					bundle.putParcelable("user", user);
				}
				
				Intent intent = new Intent(getActivity(), ActivityUserVideos.class);
				intent.putExtras(bundle);
				// The next activity starts first, then this one finishes.
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}
	};
}
