/*
 * Result of the playlist-videos call; its createParamFromJSON hook reads playlist_id as an int,
 * and optInt leaves it at 0 when the key is missing or not numeric.
 */
package cn.dratalin.playlists;

import cn.dratalin.BaseSearchesResult;

import org.json.JSONObject;

public class PlayListsVideosResult extends BaseSearchesResult {

	private static final long serialVersionUID = -1015167265346581756L;
	/**
	 * 播单id
	 */
	private int playlist_id;

	public int getPlaylist_id() {
		return playlist_id;
	}

	public void setPlaylist_id(int playlist_id) {
		this.playlist_id = playlist_id;
	}

	@Override
	protected void createParamFromJSON(JSONObject objResult) {
		playlist_id = objResult.optInt("playlist_id");
	}
}
