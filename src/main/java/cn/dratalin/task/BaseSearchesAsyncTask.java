/*
 * Runs a GET request like the plain GET task, but reports back with a caller-chosen tag and the
 * request that was sent, so one callback can tell several concurrent searches apart.
 */
package cn.dratalin.task;

import android.os.AsyncTask;

import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;

/**
 * 带标记的搜索异步类（GET）
 * 
 */
public class BaseSearchesAsyncTask extends AsyncTask<RequestGetMessage, Void, JSONCreator> {

	private String tag = "";
	
	private RequestGetMessage message;
	
	private SearchesCallBack mSearchesCallBack;
	
	public static interface SearchesCallBack{
		
		public void onResult(String tag, RequestGetMessage message, JSONCreator result);
		
		public JSONCreator onCreate();
	}

	public BaseSearchesAsyncTask(SearchesCallBack searchesCallBack, String tag) {
		super();
		this.mSearchesCallBack = searchesCallBack;
		this.tag = tag;
	}

	@Override
	protected JSONCreator doInBackground(RequestGetMessage... params) {
		// Saved so onPostExecute can return the request with its result; only the first of several
		// params is used.
		message = params[0];
		return SearchUtil.requestGetConnection(params[0], mSearchesCallBack.onCreate());
	}

	@Override
	protected void onPostExecute(JSONCreator result) {
		mSearchesCallBack.onResult(this.tag, message, result);
	}

}
