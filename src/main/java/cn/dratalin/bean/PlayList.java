/*
 * Represents a playlist both as an item of a JSON answer and as an ORMLite row in the playlist
 * table, keyed by the playlist id, with its owner stored as a foreign User. createFromJSON fills
 * every column and builds the user only when the answer has a user object.
 */
package cn.dratalin.bean;

import cn.dratalin.JSONCreator;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 播单（视频专辑）
 * 
 */
@DatabaseTable(tableName = "playlist")
public class PlayList implements JSONCreator {

	private static final long serialVersionUID = 6000235290383532658L;

	@DatabaseField(id = true)
	private String id = "";
	@DatabaseField
	private String name = "";
	@DatabaseField
	private String thumbnail = "";
	/**
	 * 总时长，单位秒
	 */
	@DatabaseField
	private int duration;
	@DatabaseField
	private int video_count;
	@DatabaseField
	private String published = "";
	/**
	 * The row stores only the user's id, so the user row must be saved separately for the
	 * automatic refresh to find it.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private User user;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getDuration() {
		return duration;
	}

	public int getVideo_count() {
		return video_count;
	}

	public String getPublished() {
		return published;
	}

	public User getUser() {
		return user;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		id = obj.optString("id");
		name = obj.optString("name");
		thumbnail = obj.optString("thumbnail");
		// optDouble accepts a fractional or quoted number, and the cast drops the fraction: 3605.7
		// becomes 3605. A missing value is NaN, which casts to 0.
		duration = (int) obj.optDouble("duration");
		video_count = obj.optInt("video_count");
		published = obj.optString("published");
		JSONObject u = obj.optJSONObject("user");
		if (u != null) {
			user = new User();
			user.createFromJSON(u);
		}
	}
}
