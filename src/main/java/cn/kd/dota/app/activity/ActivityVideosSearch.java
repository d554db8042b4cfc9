/*
 * Runs the video search screen: typing in the action-bar field fetches keyword suggestions,
 * clearing it shows the saved search history, and a chosen keyword starts a video search whose
 * result replaces the content area with a VideosSearchFragment. The shared searches list feeds one
 * adapter for both history and suggestions, and canDel records which of the two is showing. A
 * search first saves the keyword to the history store, shows a progress dialog, then runs the
 * request; mKeySearchesCallBack closes the dialog and shows the result. The radio header picks the
 * sort order that doSearchForKeyword sends.
 */
package cn.kd.dota.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.app.dialog.RollProgressDialog;
import cn.kd.dota.app.fragment.VideosSearchFragment;
import cn.kd.dota.app.view.SearchLinearLayout;
import cn.kd.dota.base.BaseFragmentActivity;
import cn.kd.dota.db.DBCommonHelp;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.BaseSearchesResult;
import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.Search;
import cn.dratalin.searches.SearchesKeywordComplete;
import cn.dratalin.searches.SearchesKeywordCompleteResult;
import cn.dratalin.searches.SearchesVideoByKeyword;
import cn.dratalin.task.BaseGetAsyncTask;
import cn.dratalin.task.BaseSearchesAsyncTask;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ActivityVideosSearch extends BaseFragmentActivity {

	private AlertDialog dialog;

	private RadioGroup rg_types;
	/**
	 * Sort orders sent as the orderby value, indexed in step with the radio buttons rb_0 to rb_3.
	 */
	private String[] types = { "relevance", "published", "view-count",
			"comment-count" };
	/**
	 * Starts equal to types[0], so a search made before any radio button is touched still sends a
	 * valid order.
	 */
	private String type = "relevance";

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_0:
				type = types[0];
				break;
			case R.id.rb_1:
				type = types[1];
				break;
			case R.id.rb_2:
				type = types[2];
				break;
			case R.id.rb_3:
				type = types[3];
				break;
			default:
				break;
			}
		}
	};

	// 历史搜索
	BaseAdapter mSearchesHistoryAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {

				vh = new ViewHolder();

				convertView = View.inflate(ActivityVideosSearch.this,
						R.layout.box_searches_item, null);
				vh.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				vh.iv_delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				vh.initOnClick();
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Delete icons appear only for history rows; suggestion rows come from the server and
			// have no stored entry to delete.
			if (canDel) {
				vh.iv_delete.setVisibility(View.VISIBLE);
			} else {
				vh.iv_delete.setVisibility(View.GONE);
			}

			// Rows are recycled, so the holder's position is rewritten on every bind; the delete
			// listener reads it when clicked to find the current row.
			vh.position = position;
			Search search = searches.get(position);
			vh.tv_key.setText(search.getKey());

			return convertView;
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
			return searches.size();
		}

	};
	private ListView lv_search_keys;
	// 历史搜索子项点击事件
	private AdapterView.OnItemClickListener mSearchItemOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The sort-type header takes ListView position 0, so positions run one ahead of the
			// list: tapping the first keyword gives position 1, which reads searches index 0.
			String key = searches.get(position - 1).getKey();
			doSearchForKeyword(key);
		}
	};
	// 联想关键字回调
	BaseGetAsyncTask.CallBack mSeachesKeywordCallBack = new BaseGetAsyncTask.CallBack() {

		@Override
		public void onResult(JSONCreator result) {
			// A failed or empty suggestion lookup leaves whatever list is showing unchanged.
			if (result == null || result instanceof ErrorException) {
				return;
			}

			SearchesKeywordCompleteResult r = (SearchesKeywordCompleteResult) result;
			ArrayList<String> keywords = r.getR();
			// Suggestions overwrite the list in place, so the history rows disappear until
			// refreshSearchList reloads them.
			searches.clear();
			for (String s : keywords) {
				Search search = new Search();
				search.setKey(s);
				searches.add(search);
			}
			canDel = false;
			mSearchesHistoryAdapter.notifyDataSetChanged();

		}

		@Override
		public JSONCreator onCreate() {
			return new SearchesKeywordCompleteResult();
		}
	};
	private BaseGetAsyncTask keySearchesTask;

	// 文本输入改变事件监听器
	private TextWatcher mySearchesTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text cancels any pending suggestion request before reloading history, so a
			// late suggestion result is less likely to replace the history.
			if (s.length() == 0) {
				if (keySearchesTask != null) {
					keySearchesTask.cancel(true);
				}
				refreshSearchList();
			} else {
				// Each keystroke abandons the previous request and starts a new one for the full
				// current text.
				if (keySearchesTask != null) {
					keySearchesTask.cancel(true);
				}
				keySearchesTask = new BaseGetAsyncTask(mSeachesKeywordCallBack);
				SearchesKeywordComplete message = new SearchesKeywordComplete();
				message.setNoextra(1);
				message.setKeyword(s.toString());
				keySearchesTask.execute(message);
			}
		}

	};

	private EditText et_search;

	private SearchLinearLayout.OnSearchListener onSearchListener;

	/**
	 * Stays null until a search result is shown; onBackPressed checks it.
	 */
	private VideosSearchFragment fragment;

	private ArrayList<Search> searches = new ArrayList<Search>();

	private boolean canDel = true;

	private BaseSearchesAsyncTask searchesAsyncTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_activity_videosearch);

		getSupportActionBar().setTitle("");

		View v = View.inflate(this, R.layout.box_search_edit, null);
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		View typesHeader = View.inflate(this, R.layout.box_search_type, null);
		rg_types = (RadioGroup) typesHeader.findViewById(R.id.rg_types);
		rg_types.setOnCheckedChangeListener(listener);

		et_search = (EditText) v.findViewById(R.id.et_search_edit);
		et_search.addTextChangedListener(mySearchesTextWatcher);

		lv_search_keys = (ListView) findViewById(R.id.lv_searches_remind);
		lv_search_keys.addHeaderView(typesHeader);
		lv_search_keys.setAdapter(mSearchesHistoryAdapter);
		lv_search_keys.setOnItemClickListener(mSearchItemOnItemClickListener);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.GRAY));

		// Needs lv_search_keys and the adapter already set, so it must follow the ListView setup
		// above.
		refreshSearchList();

		et_search.requestFocus();
		// Registered after requestFocus, so the initial focus does not pass through this listener.
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyword list shows only while the field is being edited, uncovering the
				// result fragment when focus leaves.
				lv_search_keys.setVisibility(hasFocus ? View.VISIBLE
						: View.INVISIBLE);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added without an id, so onOptionsItemSelected recognises it by this title.
		menu.add("Search").setIcon(R.drawable.action_search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			// Empty text starts no search; the item still goes to the superclass handler.
			if (item.getTitle().equals("Search")
					&& et_search.getText().length() > 0) {
				doSearchForKeyword(et_search.getText().toString());

			}
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	// 隐藏搜索布局
	private void hideSearchView() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		et_search.clearFocus();
	}

	@Override
	public void onBackPressed() {
		// Once results exist, the first back press just closes the keyboard and keyword list to
		// show them; otherwise back behaves normally.
		if (et_search.isFocused() && fragment != null) {
			hideSearchView();
		} else {
			super.onBackPressed();
		}
	}

	/***
	 * 刷新最近搜索列表
	 */
	private void refreshSearchList() {
		// Replaces the list object with the stored history; the adapter reads the field on every
		// call, so it follows the new list.
		searches = DBCommonHelp.getSearches();
		mSearchesHistoryAdapter.notifyDataSetChanged();
		// Clearing and resetting the adapter makes the ListView rebuild every row from the new
		// list.
		lv_search_keys.setAdapter(null);
		lv_search_keys.setAdapter(mSearchesHistoryAdapter);
		canDel = true;
	}

	private class ViewHolder {
		TextView tv_key;
		ImageView iv_delete;
		int position;

		void initOnClick() {
			iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the entry from the store and from the list in memory, then redraws.
					Search search = searches.get(position);
					DBCommonHelp.delete(search);
					searches.remove(search);
					mSearchesHistoryAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};

	/***
	 * 进行关键字搜索
	 */
	protected void doSearchForKeyword(String key) {

		// Records the keyword as an analytics event before the request.
		MobclickAgent.onEvent(this, "search_key", key);
		SearchesVideoByKeyword message = new SearchesVideoByKeyword();
		message.setKeyword(key);

		message.setOrderby(type);

		Search search = new Search();
		search.setKey(key);
		search.setCategory(message.getCategory());
		search.setOrderby(type);
		// The keyword is saved to history before the request runs, so it stays even if the search
		// fails.
		DBCommonHelp.createOrUpdate(search);
		
		// Kept in a field so the search callback can close it.
		dialog = RollProgressDialog.showNetDialog(this);
		dialog.setOnCancelListener(mCancelListener);

		// The keyword is passed as the task tag; it returns as onResult's tag and is handed to the
		// fragment as "keyword".
		searchesAsyncTask = new BaseSearchesAsyncTask(
				mKeySearchesCallBack, key);
		searchesAsyncTask.execute(message);

	}

	/***
	 * 关键字搜索回调方法
	 */
	BaseSearchesAsyncTask.SearchesCallBack mKeySearchesCallBack = new BaseSearchesAsyncTask.SearchesCallBack() {

		@Override
		public JSONCreator onCreate() {
			return new BaseSearchesResult();
		}

		@Override
		public void onResult(String tag, RequestGetMessage message,
				JSONCreator result) {
			// The dialog is closed first on every path, including failures.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == null) {
				ToastShow.showMessage("获取视频数据失败，请查看网络连接后重试！");
				return;
			} else if (result instanceof ErrorException) {
				ToastShow.showMessage("获取视频数据失败");
				return;
			}

			if (result == null || result instanceof ErrorException) {
				return;
			}

			// Clearing focus hides the keyword list through the focus listener before the result
			// fragment appears.
			hideSearchView();

			BaseSearchesResult r = (BaseSearchesResult) result;

			fragment = new VideosSearchFragment();

			Bundle bundle = new Bundle();
			bundle.putSerializable("message", message);
			bundle.putParcelable("result", r);
			bundle.putString("keyword", tag);
			fragment.setArguments(bundle);

			// Allows state loss because the result can arrive after the activity has saved its
			// state, where a plain commit would throw.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_content, fragment).commitAllowingStateLoss();
		}
	};

}
