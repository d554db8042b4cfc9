/*
 * Parses a comment list answer into the total count and a list of Comment objects, each built from
 * one entry of the comments array. Entries that are not objects are skipped, so the list can be
 * shorter than the array, and total comes from the answer, not from the list size.
 */
package cn.dratalin.comments;

import cn.dratalin.JSONCreator;
import cn.dratalin.bean.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频下的评论列表结果集
 *
 */
public class CommentsByVideoResult implements JSONCreator {

	private static final long serialVersionUID = -1457322357212064135L;

	private int total;
	private List<Comment> comments = new ArrayList<Comment>();

	public int getTotal() {
		return total;
	}

	public List<Comment> getComments() {
		return comments;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		total = obj.optInt("total");
		JSONArray array = obj.optJSONArray("comments");
		if (null != array) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					Comment comment = new Comment();
					comment.createFromJSON(json);
					comments.add(comment);
				}
			}
		}
	}
}
