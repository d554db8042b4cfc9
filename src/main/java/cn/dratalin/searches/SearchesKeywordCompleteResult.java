/*
 * Collects keyword suggestions from the r array of an answer, taking the w string of each entry in
 * order.
 */
package cn.dratalin.searches;

import cn.dratalin.JSONCreator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关键词提示结果 {"r":[{"w":"补全的关键词"},...]}
 * 
 */
public class SearchesKeywordCompleteResult implements JSONCreator {

	private static final long serialVersionUID = 5250911347651437032L;

	/**
	 * 补全的关键词，按接口给出的顺序
	 */
	private ArrayList<String> r = new ArrayList<String>();

	public ArrayList<String> getR() {
		return r;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		JSONArray array = obj.optJSONArray("r");
		if (null != array) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				// Entries without a "w" are skipped.
				JSONObject json = array.optJSONObject(i);
				// The has check matters because optString turns a missing w into "", which would
				// otherwise be added as an empty suggestion.
				if (json != null && json.has("w")) {
					r.add(json.optString("w"));
				}
			}
		}
	}
}
