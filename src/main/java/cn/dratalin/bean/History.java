/*
 * Holds one viewing history row per video. The video's name, link, thumbnail, duration, publish
 * time and uploader are copied into plain columns rather than kept as a foreign Video. Every field
 * is written through a setter, and only last_position has a getter, so readers get back where
 * playback stopped.
 */
package cn.dratalin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 观看历史，每个视频一条（以视频id为主键）
 * 
 */
@DatabaseTable(tableName = "history")
public class History {

	@DatabaseField(id = true)
	private String video_id = "";
	@DatabaseField
	private String video_name = "";
	@DatabaseField
	private String video_link = "";
	@DatabaseField
	private String video_thumbnail = "";
	/**
	 * 视频时长，单位秒
	 */
	@DatabaseField
	private int video_durition;
	@DatabaseField
	private String publish_time = "";
	@DatabaseField
	private String user_id = "";
	@DatabaseField
	private String user_name = "";
	/**
	 * 最后观看的时间，毫秒
	 */
	@DatabaseField
	private long last_look_time;
	/**
	 * 最后播放到的位置，毫秒
	 */
	@DatabaseField
	private long last_position;

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public void setVideo_link(String video_link) {
		this.video_link = video_link;
	}

	public void setVideo_thumbnail(String video_thumbnail) {
		this.video_thumbnail = video_thumbnail;
	}

	public void setVideo_durition(int video_durition) {
		this.video_durition = video_durition;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setLast_look_time(long last_look_time) {
		this.last_look_time = last_look_time;
	}

	/**
	 * The position is in milliseconds while video_durition is in seconds, so a position of 612000
	 * is the end of a 612-second video.
	 */
	public long getLast_position() {
		return last_position;
	}

	public void setLast_position(long last_position) {
		this.last_position = last_position;
	}
}
