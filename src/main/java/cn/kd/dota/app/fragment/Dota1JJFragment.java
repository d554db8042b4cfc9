/*
 * A screen of fixed rows, each of which loads one user's favorite videos and opens them in a list
 * screen when tapped. A click reads the row's tag as a user id and its tv_name text as a title,
 * then passes a VideosFavoriteByUser request to goToSearch. goToSearch logs an analytics event,
 * shows a progress dialog and starts a BaseSearchesAsyncTask whose UsersCallBack closes that
 * dialog and either shows a toast or starts ActivityUserFavoriteVideos. The dialog and
 * searchesTask fields are written by goToSearch and read later by the cancel listener and the
 * callback.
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

public class Dota1JJFragment extends Fragment {
	/**
	 * Holds the dialog from the most recent goToSearch call; onResult dismisses whatever this
	 * field points to when the result arrives.
	 */
	AlertDialog dialog;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each registered row must carry a tag, since its string form becomes the user id sent
			// in the request.
			String userId = v.getTag().toString();
			// The row's tv_name text is the analytics label and the task title. The title comes
			// back as tag in onResult and becomes the "title" extra.
			String text = ((TextView) v.findViewById(R.id.tv_name)).getText().toString();
			VideosFavoriteByUser message = new VideosFavoriteByUser();
			message.setUser_id(userId);
			goToSearch(message, text);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters from the XML are not resolved
		// against the container.
		View v = inflater.inflate(R.layout.box_fragment_dotajj, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		// All rows share one listener; they differ only by their tag and tv_name text, so a new
		// row only needs its id registered here.
		v.findViewById(R.id.ll_dantengjijin).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_top10).setOnClickListener(mOnClickListener);
		
		v.findViewById(R.id.ll_funnytime).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_shalushike).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_hel_top10).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_dashenshike).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_dingjicaozuo).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_jixianfansha).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_baobaoxiong).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_yanyuandeziwoxiuyang).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_liuyangzhongjie).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_shouce).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_daobuliaota).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.ll_yingxiongmengzhisheng).setOnClickListener(mOnClickListener);

	}

	/**
	 * The task from the latest goToSearch call; the dialog's cancel listener cancels the task held
	 * here at that moment.
	 */
	BaseSearchesAsyncTask searchesTask;

	public void goToSearch(BaseSearches baseSearches, String title) {
		
		// The event is logged before the request starts, so it is counted even when the search
		// later fails or is cancelled.
		MobclickAgent.onEvent(getActivity(), "column_jijin", title);
		dialog = RollProgressDialog.showNetDialog(getActivity());
		// Cancelling the dialog calls cancel(true), which also interrupts the task's worker thread
		// if it is running.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				searchesTask.cancel(true);
			}
		});
		// No User exists for a favorites list, so the callback gets null and the "user" extra is
		// null; the title goes in as the tag that onResult later receives.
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

			// Dismissed first so the dialog closes on every outcome, including both failure
			// branches.
			dialog.dismiss();

			// A null result and an ErrorException each show a different toast and open nothing.
			if (result == null) {

				ToastShow.showMessage("获取视频数据失败，请查看网络连接后重试！");

			} else if (result instanceof ErrorException) {

				ToastShow.showMessage("获取视频数据失败");

			} else {

				if (result == null || result instanceof ErrorException) {

					return;
				}

				BaseSearchesResult r = (BaseSearchesResult) result;
				Bundle bundle = new Bundle();
				bundle.putSerializable("message", message);
				bundle.putParcelable("result", r);
				bundle.putString("title", tag);
				// The type is always "videos_user", and the user is whatever UsersCallBack was
				// built with, which in this fragment is null.
				bundle.putString("type", "videos_user");
				bundle.putParcelable("user", searchUser);

				Intent intent = new Intent(getActivity(), ActivityUserFavoriteVideos.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		}

		@Override
		public JSONCreator onCreate() {
			// Gives the task a new BaseSearchesResult; onResult casts every non-error result to
			// this type, so the two must stay in step.
			return new BaseSearchesResult();
		}
	}
}
