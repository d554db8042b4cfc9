/*
 * A search panel built from an edit box, a confirm button and a list that serves two roles. While
 * the box is empty the list shows stored search history from DBCommonHelp, with delete buttons.
 * While text is present, each edit cancels the previous completion task and starts a new
 * BaseGetAsyncTask, whose callback replaces the list with keyword suggestions and hides the delete
 * buttons. Choosing an entry, or confirming non-empty text, hides the keyboard and the panel and
 * then passes the key to the registered OnSearchListener. The adapter, text watcher, task callback
 * and row delete buttons all share the searches list and the canDel flag.
 */
package cn.kd.dota.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.db.DBCommonHelp;
import cn.dratalin.JSONCreator;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.Search;
import cn.dratalin.searches.SearchesKeywordComplete;
import cn.dratalin.searches.SearchesKeywordCompleteResult;
import cn.dratalin.task.BaseGetAsyncTask;

import java.util.ArrayList;

public class SearchLinearLayout extends LinearLayout {
	private ImageView iv_search_confim;
	private EditText et_search_edit;
	private ListView lv_searches_remind;
	private OnSearchListener onSearchListener;
	/**
	 * getItem and getItemId both return the position, so rows read their data straight from
	 * searches by index.
	 */
	BaseAdapter mSearchesHistoryAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(getContext(), R.layout.box_searches_item, null);
				vh.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				vh.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				vh.initOnClick();
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// canDel is true for history and false for suggestions, so delete icons appear only
			// for stored entries.
			if (canDel) {
				vh.iv_delete.setVisibility(View.VISIBLE);
			} else {
				vh.iv_delete.setVisibility(View.GONE);
			}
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

	private AdapterView.OnItemClickListener mSearchItemOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String key = searches.get(position).getKey();
			hideSearchView();
			if (onSearchListener != null) {
				onSearchListener.onSearch(key);
			}
		}
	};
	BaseGetAsyncTask.CallBack mSeachesKeywordCallBack = new BaseGetAsyncTask.CallBack() {

		@Override
		public JSONCreator onCreate() {
			return new SearchesKeywordCompleteResult();
		}

		@Override
		public void onResult(JSONCreator result) {
			if (result == null || result instanceof ErrorException) {
				return;
			}
			SearchesKeywordCompleteResult r = (SearchesKeywordCompleteResult) result;
			ArrayList<String> rs = r.getR();
			searches.clear();
			for (String s : rs) {
				Search search = new Search();
				search.setKey(s);
				searches.add(search);
			}
			// Suggestions are not stored entries, so their delete icons are hidden.
			canDel = false;
			mSearchesHistoryAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Holds the latest completion task so the next keystroke can cancel it before starting
	 * another.
	 */
	private BaseGetAsyncTask keySearchesTask;
	private TextWatcher mySearchesTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: typing "a" starts a task for "a"; deleting it cancels that task so a late
			// result cannot replace the history that refreshSearchList shows.
			if (s.length() == 0) {
				if (keySearchesTask != null) {
					keySearchesTask.cancel(true);
				}
				refreshSearchList();
			} else {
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
	private ArrayList<Search> searches = new ArrayList<Search>();
	private boolean canDel = true;

	public SearchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the parent makes the layout's views children of this panel, which
		// initView needs for its findViewById lookups.
		inflate(context, R.layout.box_search_edit_layout, this);
		initView();
	}

	public SearchLinearLayout(Context context) {
		this(context, null);
	}

	/**
	 * Returning true consumes touches that reach the panel itself, so they do not fall through to
	 * views behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	private void initView() {
		iv_search_confim = (ImageView) findViewById(R.id.iv_search_confim);
		et_search_edit = (EditText) findViewById(R.id.et_search_edit);
		et_search_edit.addTextChangedListener(mySearchesTextWatcher);
		lv_searches_remind = (ListView) findViewById(R.id.lv_searches_remind);
		iv_search_confim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = et_search_edit.getText().toString();
				// An empty key only shows an error on the box; the panel stays open and no search
				// is sent.
				if (TextUtils.isEmpty(key)) {
					et_search_edit.setError("关键字不能为空");
				} else {
					hideSearchView();
					if (onSearchListener != null) {
						onSearchListener.onSearch(key);
					}
				}

			}
		});
		// With select-all on focus, typing a new query replaces the old one.
		et_search_edit.setSelectAllOnFocus(true);
		View view = new View(getContext());
		view.setVisibility(View.GONE);
		// The footer is added before setAdapter, the order older ListView versions require.
		lv_searches_remind.addFooterView(view);
		lv_searches_remind.setAdapter(mSearchesHistoryAdapter);
		lv_searches_remind.setOnItemClickListener(mSearchItemOnItemClickListener);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Reloads history each time the panel is shown with an empty box, so deletions or new
		// entries stored elsewhere appear.
		if (visibility == View.VISIBLE) {
			if (et_search_edit.getText().length() == 0) {
				refreshSearchList();
			}
		}
	}

	private void hideSearchView() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed with the edit box's window token before the panel is hidden with
		// GONE.
		imm.hideSoftInputFromWindow(et_search_edit.getWindowToken(), 0);
		et_search_edit.clearFocus();
		setVisibility(View.GONE);
	}

	/**
	 * Replaces the list reference rather than refilling it; canDel is set after
	 * notifyDataSetChanged, but rows are rebound in a later layout pass, by which time the flag is
	 * already true.
	 */
	private void refreshSearchList() {
		searches = DBCommonHelp.getSearches();
		mSearchesHistoryAdapter.notifyDataSetChanged();
		canDel = true;
	}

	/**
	 * Only one listener is held; with none set, a selection just hides the panel.
	 */
	public void setOnSearchOnlickLis(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	public static interface OnSearchListener {
		public void onSearch(String key);
	}

	private class ViewHolder {

		int position;
		ImageView iv_delete;
		TextView tv_key;

		void initOnClick() {
			iv_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the entry from storage and from the in-memory list, then redraws so
					// the rows below shift up.
					Search search = searches.get(position);
					DBCommonHelp.delete(search);
					searches.remove(search);
					mSearchesHistoryAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
