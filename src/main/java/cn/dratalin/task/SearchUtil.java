/*
 * Turns a request into a parsed result by fetching the body through HttpConnectionUtil as UTF-8,
 * parsing it as a JSON object and filling the caller-supplied JSONCreator from it. A response
 * carrying an "error" object comes back as an ErrorException instead, and text that is not a JSON
 * object yields null, so callers must check both the type and for null.
 */
package cn.dratalin.task;

import cn.dratalin.JSONCreator;
import cn.dratalin.RequestGetMessage;
import cn.dratalin.RequestPostMessage;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用方法
 * 
 */
public class SearchUtil {

	public static final String TAG = SearchUtil.class.getSimpleName();

	//保存用户对象
	public static final HashMap<String, User> map = new HashMap<String, User>();
	/**
	 * 查询数据 (GET)
	 * 
	 * @param message
	 * @param t
	 * @return
	 */
	public static JSONCreator requestGetConnection(RequestGetMessage message, JSONCreator t) {
		String html = HttpConnectionUtil.getWebContent(message.getURL(), "utf-8");
		JSONObject json = null;
		try {
			json = new JSONObject(html);
			// Errors are recognised only by an "error" key that holds an object; in that case the
			// passed-in t is discarded.
			if (null != json.optJSONObject("error")) {
				ErrorException errorException = new ErrorException();
				errorException.createFromJSON(json.optJSONObject("error"));
				t = errorException;
			} else {
				t.createFromJSON(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			t = null;
		}
		return t;
	}

	/**
	 * 查询数据 (POST)
	 * 
	 * @param message
	 * @param t
	 * @return
	 */
	public static JSONCreator requestPostConnection(RequestPostMessage message,
			JSONCreator t) {
		String html = HttpConnectionUtil.getWebContentForPost(message, "utf-8");
		JSONObject json = null;
		try {
			json = new JSONObject(html);
			if (null != json.optJSONObject("error")) {
				ErrorException errorException = new ErrorException();
				errorException.createFromJSON(json.optJSONObject("error"));
				t = errorException;
			} else {
				t.createFromJSON(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			t = null;
		}
		return t;
	}
}
