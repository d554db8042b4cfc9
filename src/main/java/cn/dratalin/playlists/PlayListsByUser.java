/*
 * Supplies the endpoint for one user's playlists to BaseSearches through getUri and keeps the user
 * id given to setUser_id; the URI ends in "?" so parameters can follow directly.
 */
package cn.dratalin.playlists;

import cn.dratalin.BaseSearches;

/**
 * 列出指定用户的播单
 * 
 */
public class PlayListsByUser extends BaseSearches {

	private static final long serialVersionUID = 1203390562290773474L;
	/**
	 * 用户id
	 */
	private String user_id;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	@Override
	protected String getUri() {
		return "https://openapi.youku.com/v2/playlists/by_user.json?";
	}
}
