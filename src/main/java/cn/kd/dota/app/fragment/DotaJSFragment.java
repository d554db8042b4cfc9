/*
 * A grid of commentator tiles; tapping one loads that user's videos and opens them in
 * ActivityUserVideos. The parallel arrays messages, names, columns and genders, plus column_name,
 * come from the fragment arguments on first creation and from the saved state after that. The
 * adapter sizes each tile from the screen width and fills it with a column label, a head image
 * loaded from assets by user id, and a gender icon. A tap picks a label, builds a User from the
 * request's user id, and runs a BaseSearchesAsyncTask behind a cancellable progress dialog. Its
 * UsersCallBack opens the video list, and onDestroy recycles every bitmap held in the bitmaps
 * cache.
 */
package cn.kd.dota.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.kd.dota.R;
import cn.kd.dota.app.ActivityUserVideos;
import cn.kd.dota.app.dialog.RollProgressDialog;
import cn.kd.dota.base.WorkInfo;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.BaseSearches;
import cn.dratalin.BaseSearchesResult;
import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.User;
import cn.dratalin.task.BaseSearchesAsyncTask;
import cn.dratalin.task.Logger;
import cn.dratalin.videos.VideosByUser;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DotaJSFragment extends Fragment {

	public static final String TAG = DotaJSFragment.class.getSimpleName();

	AlertDialog dialog;

	/**
	 * genders, columns and messages are read by grid position, so each must be at least as long as
	 * columns, which sets getCount; names is optional.
	 */
	private String[] genders;
	private String[] names;
	private String[] columns;
	private String column;
	/**
	 * Screen width in pixels, read in onCreateView and again on each configuration change; every
	 * tile size is derived from it.
	 */
	private int width;

	private Drawable drw_m;
	private Drawable drw_w;
	private Drawable drw_u;

	ImageLoader imageLoader  = ImageLoader.getInstance();

	String[] items;
	String type;
	GridView lv_items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.box_fragment_jieshuos, null);

		// Done before the adapter is attached, since getView calls WorkInfo.pxTransToDpi and uses
		// WorkInfo.head_options.
		WorkInfo.setMetrics(getResources().getDisplayMetrics());

		lv_items = (GridView) v.findViewById(R.id.gv_jieshuos);

		width = getResources().getDisplayMetrics().widthPixels;

		drw_m = getResources().getDrawable(R.drawable.boy);
		drw_w = getResources().getDrawable(R.drawable.girl);
		drw_u = getResources().getDrawable(R.drawable.unknow);

		if (savedInstanceState != null) {

			Parcelable[] objs = savedInstanceState.getParcelableArray("messages");
			// getParcelableArray returns a Parcelable[] that cannot be cast to BaseSearches[] as a
			// whole, so each element is cast and copied on its own.
			messages = new BaseSearches[objs.length];
			
			for (int i = 0; i < objs.length; i++) {
				messages[i] = (BaseSearches) objs[i];
			}

			names = savedInstanceState.getStringArray("names");
			columns = savedInstanceState.getStringArray("columns");
			column = savedInstanceState.getString("column_name");
			
		  genders=savedInstanceState.getStringArray("genders");

		} else {

			// Arguments must exist and hold a "messages" array; otherwise objs.length throws.
			Parcelable[] objs = getArguments().getParcelableArray("messages");
			
			column = getArguments().getString("column_name");
			
			names = getArguments().getStringArray("names");
			
			columns = getArguments().getStringArray("columns");
			
			genders=getArguments().getStringArray("genders");
			
			messages = new BaseSearches[objs.length];

			for (int i = 0; i < objs.length; i++) {
				messages[i] = (BaseSearches) objs[i];
			}
		}

		lv_items.setAdapter(mAdapter);
		lv_items.setOnItemClickListener(mOnItemClickListener);

		return v;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		outState.putStringArray("names", names);
		
		outState.putStringArray("columns", columns);
		
		outState.putStringArray("genders", genders);
		
		outState.putString("column_name", column);
		
		// The requests are saved from the arguments, not from the messages field, so the restore
		// path gets the same array the first creation used.
		outState.putParcelableArray("messages", getArguments().getParcelableArray("messages"));

	}
	

	@Override
	public void onDestroy() {		
		super.onDestroy();	
		// Each bitmap in the cache is recycled, and the cache is filled only by
		// MyAsyncTask.doInBackground.
		Set<String> set = bitmaps.keySet();
		for(String key : set){
			Bitmap bm = bitmaps.get(key);
			bm.recycle();
		}
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		width = getResources().getDisplayMetrics().widthPixels;

		// re-set the adapter so item sizes follow the new width
		lv_items.setAdapter(null);
		lv_items.setAdapter(mAdapter);
	}

	BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			if (view == null) {
				vh = new ViewHolder();
				view = View.inflate(getActivity(), R.layout.box_jieshuos_item, null);
				// three columns per row
				view.setLayoutParams(new AbsListView.LayoutParams((width - 32) / 3, (width - 32) / 3 + WorkInfo.pxTransToDpi(25)));
				// The head image is a square as wide as the tile. For example, a width of 1080
				// gives (1080 - 32) / 3 = 349 px after integer division, and the tile is taller
				// than that by WorkInfo.pxTransToDpi(25).
				view.findViewById(R.id.iv_head).setLayoutParams(new RelativeLayout.LayoutParams((width - 32) / 3, (width - 32) / 3));

				vh.iv_head = (ImageView) view.findViewById(R.id.iv_head);
				vh.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
				vh.tv_name = (TextView) view.findViewById(R.id.tv_name);

				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			// Recycled views keep their old contents, so the text, the image and the icon are all
			// set again on every call.
			vh.tv_name.setText(columns[position]);
			
			// Each messages entry must be a VideosByUser, or this cast throws; the image comes
			// from an asset named head_ followed by the user id and .jpg.
			imageLoader.displayImage("assets://head_"+((VideosByUser)messages[position]).getUser_id()+".jpg", vh.iv_head, WorkInfo.head_options, new WorkInfo.AnimateFirstDisplayListener());

			String gender = genders[position];
			
			// "m" picks the boy icon and "w" the girl icon, and any other value picks the unknown
			// icon; a null entry would throw on equals.
			vh.iv_sex.setImageDrawable(gender.equals("m") ? drw_m : gender.equals("w") ? drw_w : drw_u);

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return columns[position];
		}

		@Override
		public int getCount() {
			return columns.length;
		}
	};

	/**
	 * A concurrent map, because doInBackground reads and writes it on worker threads while
	 * onDestroy reads it on the main thread.
	 */
	ConcurrentHashMap<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();

	class MyAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		String fileName;

		ImageView view;

		MyAsyncTask(ImageView view, String fileName) {
			this.view = view;
			this.fileName = fileName;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			Rect r = new Rect();

			// getGlobalVisibleRect leaves a zero-height rect when no part of the view is on
			// screen, which the height check below depends on.
			view.getGlobalVisibleRect(r);

			Logger.i(getClass().getSimpleName(), String.valueOf(r.height()));

			// only set the bitmap while the view is still visible
			if (r.height() != 0) {
				view.setImageBitmap(result);
			}

		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap bm;

			// On a cache hit the stored bitmap is returned at once; on a miss the asset is
			// decoded, cached, and returned only after a 150 ms pause.
			if (bitmaps.get(fileName) != null) {
				bm = bitmaps.get(fileName);
			} else {
				bm = getImageFromAssetsFile(this.fileName);
				bitmaps.put(fileName, bm);
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			return bm;
		}

	}

	class ViewHolder {
		private ImageView iv_head;
		private ImageView iv_sex;
		private TextView tv_name;
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The tile's column label is the default, and when a names array was supplied, the
			// name at the same position is used instead.
			String user = columns[position];

			if (names != null) {
				user = names[position];
			}

			goToSearch(messages[position], user, position);

			// column must be non-null; the "DOTA解说" column logs "column_jieshuo", and every other
			// column logs "column_jieshuo2".
			MobclickAgent.onEvent(view.getContext(), column.equals("DOTA解说")?"column_jieshuo":"column_jieshuo2", user);

		}
	};

	BaseSearchesAsyncTask searchesTask;

	private BaseSearches[] messages;

	public void goToSearch(BaseSearches baseSearches, String user, final int position) {
		dialog = RollProgressDialog.showNetDialog(getActivity());

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				searchesTask.cancel(true);
			}
		});
		// The request must be a VideosByUser; its user id and the chosen label form the User that
		// the callback passes on as the "user" extra.
		VideosByUser message = (VideosByUser) baseSearches;
		User u = new User();
		u.setId(message.getUser_id());
		u.setName(user);
		// The label also serves as the task tag, which comes back in onResult and becomes the
		// "title" extra.
		searchesTask = new BaseSearchesAsyncTask(new UsersCallBack(u), user);
		searchesTask.execute(baseSearches);
	}

	/**
	 * Returns null when the asset cannot be opened or decoded; the stream is closed in finally
	 * either way.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return image;

	}

	private class UsersCallBack implements BaseSearchesAsyncTask.SearchesCallBack {

		User searchUser;

		UsersCallBack(User u) {
			this.searchUser = u;
		}

		@Override
		public void onResult(String tag, RequestGetMessage message, JSONCreator result) {

			// Closes the progress dialog before choosing between a toast and opening the video
			// list.
			dialog.dismiss();

			// A null result and an ErrorException show different toasts and leave the user on this
			// screen.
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
				bundle.putString("type", "videos_user");
				// Unlike the favorites fragments, the "user" extra here is the non-null User built
				// in goToSearch.
				bundle.putParcelable("user", searchUser);

				Intent intent = new Intent(getActivity(), ActivityUserVideos.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		}

		@Override
		public JSONCreator onCreate() {
			// Gives each task a new BaseSearchesResult, the type onResult casts successful results
			// to.
			return new BaseSearchesResult();
		}
	}
}
