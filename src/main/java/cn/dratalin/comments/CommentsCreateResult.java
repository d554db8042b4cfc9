/*
 * Reads the new comment's id from the create answer; a missing id gives an empty string.
 */
package cn.dratalin.comments;

import cn.dratalin.JSONCreator;

import org.json.JSONObject;

/**
 * 发表评论返回数据 {"id":"新评论id"}
 *
 */
public class CommentsCreateResult implements JSONCreator {

	private static final long serialVersionUID = 3307415638152902916L;

	private String id = "";

	public String getId() {
		return id;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		id = obj.optString("id");
	}
}
