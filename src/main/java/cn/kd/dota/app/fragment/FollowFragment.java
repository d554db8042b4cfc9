/*
 * Shows the followed users stored in the local database as a three-column grid of avatars, names
 * and gender icons. Tapping a user shows a progress dialog and runs a videos-by-user search; a
 * successful result opens ActivityUserVideos. The edit button toggles a mode that shows a delete
 * icon on each cell. A second mode shows checkboxes with a bottom menu, and its delete button
 * removes the checked users. The followers list, the checked map, isEdited and the menu's
 * visibility are shared by the listeners and the adapter. When any stored avatar is empty, one
 * batch request refreshes every follower from the network and then reloads the grid.
 */
package cn.kd.dota.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.app.ActivityUserVideos;
import cn.kd.dota.app.dialog.RollProgressDialog;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.base.WorkInfo.AnimateFirstDisplayListener;
import cn.kd.dota.db.DBCommonHelp;
import cn.kd.dota.db.DBFavoriteUtil;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.BaseSearchesResult;
import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.Follower;
import cn.dratalin.bean.User;
import cn.dratalin.task.BasePostAsyncTask;
import cn.dratalin.task.BasePostAsyncTask.CallBack;
import cn.dratalin.task.BaseSearchesAsyncTask;
import cn.dratalin.task.BaseSearchesAsyncTask.SearchesCallBack;
import cn.dratalin.task.Logger;
import cn.dratalin.users.UsersShowBatch;
import cn.dratalin.users.UsersShowBatchResult;
import cn.dratalin.videos.VideosByUser;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 关注界面
 */
@SuppressLint("UseSparseArrays")
public class FollowFragment extends Fragment {

	GridView lv_items;

	/**
	 * In-memory copy of the followed users. Adapter positions, checked keys and ViewHolder
	 * positions all index it, so it is refilled in place with clear and addAll rather than
	 * reassigned.
	 */
	List<Follower> followers = new ArrayList<Follower>();

	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Screen width in pixels, set in initView. Each grid cell is (width - 32) / 3 wide, so 1080
	 * gives 349 with integer division.
	 */
	private int width;
	/**
	 * Gender icons that getView picks by the user's gender code.
	 */
	private Drawable drw_m;
	private Drawable drw_w;
	private Drawable drw_u;

	private Button bt_edit;
	private Button bt_delete;
	private Button bt_cancel;
	private LinearLayout ll_menu;
	private Drawable drawable_ok;
	private Drawable drawable_edit;
	// 判断是否是编辑时候的界面
	private boolean isEdited = false;
	// 保存选中的项
	private HashMap<Integer, Boolean> checked = new HashMap<Integer, Boolean>();

	/**
	 * Loads the data before building the view, so the adapter already has rows when it is attached
	 * to the grid.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = View.inflate(getActivity(), R.layout.box_fragment_follow, null);

		initDate();
		initView(v);

		return v;
	}

	/**
	 * Runs after onCreateView on first display and again on each return, so follows changed on
	 * other screens appear.
	 */
	@Override
	public void onResume() {
		super.onResume();

		initDate();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// Cleared first because this runs from onCreateView and onResume.
		// Appending alone would duplicate every follower.
		followers.clear();
		followers.addAll(DBFavoriteUtil.queryForAllFollowers());

		// At most one refresh per load because of the break; that single request covers every
		// follower, not just the one with the empty avatar.
		for (Follower f : followers) {
			if (f.getUser().getAvatar().equals("")) {
				refreshUser();
				break;
			}
		}
	}

	private void initView(View v) {
		WorkInfo.setMetrics(getResources().getDisplayMetrics());
		lv_items = (GridView) v.findViewById(R.id.gv_jieshuos);
		width = getResources().getDisplayMetrics().widthPixels;

		drw_m = getResources().getDrawable(R.drawable.boy);
		drw_w = getResources().getDrawable(R.drawable.girl);
		drw_u = getResources().getDrawable(R.drawable.unknow);

		lv_items.setAdapter(mAdapter);
		lv_items.setOnItemClickListener(unEditOnItemClickListener);

		drawable_ok = getResources().getDrawable(R.drawable.box_follower_ok);
		// The cast needs a bitmap resource. setCompoundDrawables draws nothing without bounds, and
		// both icons get this bitmap's size, so swapping them keeps the button the same size.
		Bitmap bm = ((BitmapDrawable) drawable_ok).getBitmap();
		drawable_ok.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		drawable_edit = getResources().getDrawable(
				R.drawable.box_follower_edit);
		drawable_edit.setBounds(0, 0, bm.getWidth(), bm.getHeight());

		ll_menu = (LinearLayout) v.findViewById(R.id.ll_menu);
		bt_edit = (Button) v.findViewById(R.id.bt_edit);
		bt_delete = (Button) v.findViewById(R.id.bt_delete);
		bt_cancel = (Button) v.findViewById(R.id.bt_cancel);

		bt_edit.setOnClickListener(onEditClickListener);
		bt_delete.setOnClickListener(onDeleteClickListener);
		bt_cancel.setOnClickListener(onCancelClickListener);
	}

	/**
	 * Enters delete-icon mode. It rebinds the same button to the cancel listener so the next tap
	 * leaves the mode, disables item taps and redraws to show the icons.
	 */
	private OnClickListener onEditClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bt_edit.setText("完成");
			bt_edit.setCompoundDrawables(drawable_ok, null, null, null);
			bt_edit.setOnClickListener(onCancelClickListener);

			lv_items.setOnItemClickListener(null);
			isEdited = true;
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Leaves delete-icon mode by restoring the edit label, icon, listener and item taps, then
	 * redraws to hide the icons.
	 */
	private OnClickListener onCancelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bt_edit.setText("编辑");
			bt_edit.setCompoundDrawables(drawable_edit, null, null, null);
			bt_edit.setOnClickListener(onEditClickListener);

			lv_items.setOnItemClickListener(unEditOnItemClickListener);
			isEdited = false;
			mAdapter.notifyDataSetChanged();
		}
	};

	// 多选模式：显示底部菜单和选择框
	private OnClickListener onEdit2ClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bt_edit.setText("取消");
			bt_edit.setOnClickListener(onCancelClickListener);
			ll_menu.setVisibility(View.VISIBLE);
			lv_items.setOnItemClickListener(null);
			checked.clear();
		}
	};

	/**
	 * Ends multi-select: hides the bottom menu, restores item taps and drops every selection.
	 */
	private OnClickListener onCancel2ClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bt_edit.setText("编辑");
			bt_edit.setOnClickListener(onEditClickListener);
			ll_menu.setVisibility(View.GONE);
			lv_items.setOnItemClickListener(unEditOnItemClickListener);
			checked.clear();
		}
	};

	/**
	 * Deletes every position whose value is true. Unchecking stores false instead of removing the
	 * key, so false entries are skipped here.
	 */
	private OnClickListener onDeleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bt_edit.setText("编辑");
			bt_edit.setOnClickListener(onEditClickListener);
			ll_menu.setVisibility(View.GONE);

			Set<Integer> keys = checked.keySet();
			for (int key : keys) {
				Logger.d(String.valueOf(key) + checked.get(key));
				if (checked.get(key)) {
					DBFavoriteUtil.deleteFollower(followers.get(key));
				}
			}
			// Reloaded once after the loop, so the keys above still index the list they were
			// checked in.
			followers.clear();
			followers.addAll(DBFavoriteUtil.queryForAllFollowers());
			mAdapter.notifyDataSetChanged();

			lv_items.setOnItemClickListener(unEditOnItemClickListener);
			checked.clear();
		}
	};

	/**
	 * Outside the edit modes, tapping a cell opens that user's videos.
	 */
	private OnItemClickListener unEditOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			goToSearch(followers.get(position).getUser());
		}
	};
	private OnItemClickListener editingOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	};

	/**
	 * Reads followers directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			if (view == null) {
				vh = new ViewHolder();
				view = View.inflate(getActivity(),
						R.layout.box_jieshuos_item_follower, null);
				// With width 720 a cell is 688 / 3 = 229 pixels wide and 229 plus pxTransToDpi(25)
				// tall, which leaves room under the square 229 by 229 avatar for the name.
				view.setLayoutParams(new AbsListView.LayoutParams(
						(width - 32) / 3, (width - 32) / 3
								+ WorkInfo.pxTransToDpi(25)));
				view.findViewById(R.id.iv_head).setLayoutParams(
						new RelativeLayout.LayoutParams((width - 32) / 3,
								(width - 32) / 3));
				vh.iv_head = (ImageView) view.findViewById(R.id.iv_head);
				vh.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
				vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
				vh.cb_checked = (CheckBox) view.findViewById(R.id.cb_checked);
				vh.iv_edit_delete = (ImageView) view.findViewById(R.id.iv_edit_delete);
				vh.iv_has_update = (ImageView) view.findViewById(R.id.iv_has_update);
				vh.initListener();
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			// Set on every bind and before setChecked below. On a recycled view, setChecked fires
			// the checkbox listener, which then records the value under this row rather than the
			// old one.
			vh.position = position;
			Follower follower = followers.get(position);
			vh.tv_name.setText(follower.getUser().getName());
			String sex = follower.getUser().getGender();
			vh.iv_sex
					.setImageDrawable(sex.equals("m") ? drw_m : (sex
							.equals("w") ? drw_w : drw_u));
			imageLoader.displayImage(follower.getUser().getAvatar_large(),
					vh.iv_head, WorkInfo.head_options,
					new AnimateFirstDisplayListener(1000));
			// Checkboxes show only while the bottom multi-select menu is visible.
			if(ll_menu.getVisibility()==View.VISIBLE){
				vh.cb_checked.setVisibility(View.VISIBLE);
			}else{
				vh.cb_checked.setVisibility(View.GONE);
			}
			if (follower.isHasUpdate()) {
				vh.iv_has_update.setVisibility(View.VISIBLE);
			}else{
				vh.iv_has_update.setVisibility(View.GONE);
			}
			// The per-cell delete icon shows only in edit mode.
			if(isEdited){
				vh.iv_edit_delete.setVisibility(View.VISIBLE);
			}else{
				vh.iv_edit_delete.setVisibility(View.GONE);
			}
			// A position with no entry shows as unchecked.
			Object checkedValue = checked.get(position);
			vh.cb_checked
			.setChecked(checkedValue == null ? false
					: (Boolean) checkedValue);

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return followers.get(position);
		}

		@Override
		public int getCount() {
			return followers.size();
		}
	};

	/**
	 * Listeners are attached once per inflated view and read the position field at click time, so
	 * they act on whichever row the view currently shows.
	 */
	class ViewHolder {
		private ImageView iv_head;
		private ImageView iv_sex;
		private TextView tv_name;
		private CheckBox cb_checked;
		private ImageView iv_edit_delete;
		private ImageView iv_has_update;
		private int position;

		private void initListener() {
			iv_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cb_checked.getVisibility() == View.VISIBLE) {
						// performClick toggles the checkbox and fires its change listener, so
						// tapping the avatar selects the user while checkboxes are shown.
						cb_checked.performClick();
					} else {
						goToSearch(followers.get(position).getUser());
					}
				}
			});
			cb_checked
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							checked.put(position, isChecked);
						}
					});
			iv_edit_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Follower follower = followers.get(position);
					// Deletes from the database, logs the unfollow event, then drops the item from
					// the in-memory list and redraws without reloading.
					DBFavoriteUtil.deleteFollower(follower);
					MobclickAgent.onEvent(
							v.getContext(),
							"user_unfollow",follower.getUser().getName());
					followers.remove(follower);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Hold the most recent video request. goToSearch overwrites both, and the dialog's cancel
	 * listener and UsersCallBack read them.
	 */
	BaseSearchesAsyncTask searchesTask;
	AlertDialog dialog;

	/**
	 * Returns at once on an empty list. Otherwise it sends all followers in one batch. On success
	 * each returned user is created or updated in the database; a null or ErrorException result
	 * leaves the list as it is.
	 */
	private void refreshUser() {
		if (followers.size() == 0) {
			return;
		}
		UsersShowBatch message = new UsersShowBatch();
		for (Follower follower : followers) {
			message.addUser(follower.getUser());
		}
		new BasePostAsyncTask(new CallBack() {

			@Override
			public JSONCreator onCreate() {
				return new UsersShowBatchResult();
			}

			@Override
			public void onResult(JSONCreator result) {
				if (result == null || result instanceof ErrorException) {
					return;
				}
				UsersShowBatchResult r = (UsersShowBatchResult) result;
				for (User u : r.getUser()) {
					DBCommonHelp.creatOrUpdate(u);
				}
				// Reloads from the database so the updated users appear in the grid. initDate is not
				// used: an avatar still empty would start this request again, without end.
				followers.clear();
				followers.addAll(DBFavoriteUtil.queryForAllFollowers());
				mAdapter.notifyDataSetChanged();
			}
		}).execute(message);
	}

	/**
	 * Logs the tap, then shows a progress dialog whose cancel cancels the search task with
	 * interruption allowed. The request asks for the user's videos by id, and the callback keeps
	 * the user to pass on.
	 */
	public void goToSearch(User user) {

		MobclickAgent.onEvent(getActivity(),
				"column_follower",user.getName());

		dialog = RollProgressDialog.showNetDialog(getActivity());
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				searchesTask.cancel(true);
			}
		});
		VideosByUser message = new VideosByUser();
		message.setUser_id(user.getId());
		searchesTask = new BaseSearchesAsyncTask(new UsersCallBack(user),
				user.getName());
		searchesTask.execute(message);
	}

	/**
	 * Keeps the searched user so it can be handed to the videos screen with the result.
	 */
	private class UsersCallBack implements SearchesCallBack {
		User searchUser;

		UsersCallBack(User user) {
			searchUser = user;
		}

		@Override
		public void onResult(String tag, RequestGetMessage message,
				JSONCreator result) {
			// The dialog is dismissed first, whatever the outcome.
			dialog.dismiss();
			// A null result and an ErrorException result show different failure toasts; the third
			// branch covers every other result.
			if (result == null) {
				ToastShow.showMessage("获取视频数据失败，请查看网络连接后重试！");
			} else if (result instanceof ErrorException) {
				ToastShow.showMessage("获取视频数据失败");
			} else if (result != null && !(result instanceof ErrorException)) {
				BaseSearchesResult r = (BaseSearchesResult) result;

				// Packs the request message, the result, the tag as title, a fixed type string and
				// the user into the intent extras.
				Bundle bundle = new Bundle();
				bundle.putSerializable("message", message);
				bundle.putParcelable("result", r);
				bundle.putString("title", tag);
				bundle.putString("type", "videos_user");
				bundle.putParcelable("user", searchUser);
				Intent intent = new Intent(getActivity(),
						ActivityUserVideos.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

		@Override
		public JSONCreator onCreate() {
			return new BaseSearchesResult();
		}

	}
}
