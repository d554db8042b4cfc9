/*
 * Runs one GET request off the UI thread: doInBackground asks the callback for an empty result
 * object through onCreate, passes it with the first request to SearchUtil.requestGetConnection,
 * and onPostExecute hands whatever comes back (the filled object, an ErrorException, or null) to
 * onResult.
 */
package cn.dratalin.task;

import android.os.AsyncTask;

import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;

/**
 * 通用异步类（GET）
 * 
 */
public class BaseGetAsyncTask extends AsyncTask<RequestGetMessage, Void, JSONCreator> {

	public static final String TAG = BaseGetAsyncTask.class.getSimpleName();

	private CallBack mCallBack;

	public static interface CallBack {
		
		/**
		 * 返回处理结果
		 * @param t
		 */
		public void onResult(JSONCreator t);

		public JSONCreator onCreate();
	}

	/**
	 * 异步任务构建
	 * @param callBack 回调接口
	 */
	public BaseGetAsyncTask(CallBack callBack) {
		super();
		this.mCallBack = callBack;
	}

	@Override
	protected JSONCreator doInBackground(RequestGetMessage... params) {
		return SearchUtil.requestGetConnection(params[0], mCallBack.onCreate());
	}

	@Override
	protected void onPostExecute(JSONCreator result) {
		mCallBack.onResult(result);
	}

}
