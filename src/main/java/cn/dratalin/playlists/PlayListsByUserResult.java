/*
 * Turns a playlist list answer into PlayList objects, one per object entry of the playlists array,
 * in array order. A missing array leaves the list empty, entries that are not objects are skipped,
 * and repeated calls append to the same list.
 */
package cn.dratalin.playlists;

import cn.dratalin.JSONCreator;
import cn.dratalin.bean.PlayList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户的播单列表结果集
 * 
 */
public class PlayListsByUserResult implements JSONCreator {

	private static final long serialVersionUID = -4420651349851163880L;

	private List<PlayList> playlists = new ArrayList<PlayList>();

	public List<PlayList> getPlaylists() {
		return playlists;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		JSONArray array = obj.optJSONArray("playlists");
		if (null != array) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					PlayList playList = new PlayList();
					playList.createFromJSON(json);
					playlists.add(playList);
				}
			}
		}
	}
}
