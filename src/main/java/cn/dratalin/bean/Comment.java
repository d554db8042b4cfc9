/*
 * Holds one video comment parsed from a JSON object: its id, text and publish string, plus an
 * optional User and a Source that carries only a name. Strings come from optString, so absent keys
 * give empty strings, and the author is built through User.createFromJSON.
 */
package cn.dratalin.bean;

import cn.dratalin.JSONCreator;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 视频评论
 * 
 */
public class Comment implements JSONCreator {

	private static final long serialVersionUID = 4413052203954137416L;

	private String id = "";
	private String content = "";
	private String published = "";
	private User user;
	private Source source;

	/**
	 * 评论来源
	 */
	public static class Source implements Serializable {

		private static final long serialVersionUID = -2807326614434951398L;

		/**
		 * Set directly by Comment.createFromJSON because Source has no setter; a missing name
		 * gives the empty string.
		 */
		private String name = "";

		public String getName() {
			return name;
		}
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getPublished() {
		return published;
	}

	public User getUser() {
		return user;
	}

	public Source getSource() {
		return source;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		id = obj.optString("id");
		content = obj.optString("content");
		published = obj.optString("published");
		// user and source stay null when the answer leaves them out.
		JSONObject u = obj.optJSONObject("user");
		if (u != null) {
			user = new User();
			user.createFromJSON(u);
		}
		JSONObject s = obj.optJSONObject("source");
		if (s != null) {
			source = new Source();
			source.name = s.optString("name");
		}
	}
}
