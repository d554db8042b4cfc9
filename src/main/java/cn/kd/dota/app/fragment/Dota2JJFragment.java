/*
 * A second fixed menu of rows that works the same way as the other favorites fragment, with its
 * own layout and its own analytics event id. Tapping a row turns its tag into a user id and its
 * tv_name text into a title. goToSearch then shows a cancellable progress dialog and runs a
 * BaseSearchesAsyncTask. The task's UsersCallBack dismisses the dialog and either shows a toast or
 * opens ActivityUserFavoriteVideos with the request, the result and the title. The dialog and
 * searchesTask fields carry state from goToSearch to the listener and the callback.
 */
package cn.kd.dota.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.app.activity.ActivityUserFavoriteVideos;
import cn.kd.dota.app.dialog.RollProgressDialog;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.BaseSearches;
import cn.dratalin.BaseSearchesResult;
import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.User;
import cn.dratalin.task.BaseSearchesAsyncTask;
import cn.dratalin.videos.VideosFavoriteByUser;

import com.umeng.analytics.MobclickAgent;

public class Dota2JJFragment extends Fragment {
	AlertDialog dialog;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A row without a tag cannot be clicked safely, since toString is called on the tag
			// directly.
			String userId = v.getTag().toString();
			// This label is used both as the analytics value and as the task tag that comes back
			// as the "title" extra.
			String text  = ((TextView) v.findViewById(R.id.tv_name)).getText().toString();
			VideosFavoriteByUser message = new VideosFavoriteByUser();
			message.setUser_id(userId);
			goToSearch(message,text);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates box_fragment_dota2jj, whose row ids must match those looked up in initView, or
		// findViewById returns null.
		View v = inflater.inflate(R.layout.box_fragment_dota2jj, null);
		initView(v);
		return v;
	}
	private void initView(View v){
		// Every listed row shares the same listener, so it is the row's tag, not its id, that
		// chooses which user's favorites load.
		v.findViewById(R.id.ll_dantengjijin).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_top10).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_zhenshigushi).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_chuangyigongfan).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_liuyangzhongjiezhe).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_ziwoxiuyang).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_zhiyexuanshoujijin).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_daobuliaota).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_yingxiongmengzhisheng).setOnClickListener(mOnClickListener);
	}
	/**
	 * Reassigned on each goToSearch call; the cancel listener acts on the latest task stored here.
	 */
	BaseSearchesAsyncTask searchesTask;
	public void goToSearch(BaseSearches baseSearches, String title) {
		
		// Uses the "column_jijin2" event id so these taps are counted apart from the other
		// favorites menu.
		MobclickAgent.onEvent(getActivity(), "column_jijin2", title);
		dialog = RollProgressDialog.showNetDialog(getActivity());
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task with interruption allowed.
				searchesTask.cancel(true);
			}
		});
		
		// The callback gets no User, so the "user" extra in the started activity is null.
		searchesTask=new BaseSearchesAsyncTask(new UsersCallBack(null),title);
		searchesTask.execute(baseSearches);
	}
	private class UsersCallBack implements BaseSearchesAsyncTask.SearchesCallBack {

		User searchUser;

		UsersCallBack(User u) {
			this.searchUser = u;
		}

		@Override
		public void onResult(String tag, RequestGetMessage message, JSONCreator result) {

			// Runs before any branch, so the progress dialog closes whether the search succeeds or
			// fails.
			dialog.dismiss();

			// A null result and an ErrorException produce different toasts and do not start any
			// screen.
			if (result == null) {

				ToastShow.showMessage("获取视频数据失败，请查看网络连接后重试！");

			} else if (result instanceof ErrorException) {

				ToastShow.showMessage("获取视频数据失败");

			} else {

				if (result == null || result instanceof ErrorException) {

					return;
				}

				// Any result that is neither null nor an error is cast to BaseSearchesResult, the
				// type onCreate supplies.
				BaseSearchesResult r = (BaseSearchesResult) result;
				Bundle bundle = new Bundle();
				bundle.putSerializable("message", message);
				bundle.putParcelable("result", r);
				bundle.putString("title", tag);
				bundle.putString("type", "videos_user");
				bundle.putParcelable("user", searchUser);

				Intent intent = new Intent(getActivity(), ActivityUserFavoriteVideos.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		}

		@Override
		public JSONCreator onCreate() {
			// A new result object is created for each task.
			return new BaseSearchesResult();
		}
	}
}
