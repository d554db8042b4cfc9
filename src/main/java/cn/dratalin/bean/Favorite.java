/*
 * Keeps one favorite row per video in the favorite table, keyed by the video id and stamped with a
 * creation time in milliseconds.
 */
package cn.dratalin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏的视频，每个视频一条（以视频id为主键）
 * 
 */
@DatabaseTable(tableName = "favorite")
public class Favorite {

	@DatabaseField(id = true)
	private String id = "";
	/**
	 * DBFavoriteUtil saves the video row before the favorite, and loading a favorite loads its
	 * video (and that video's user).
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Video video;
	/**
	 * Set when the object is built, including through the no-argument constructor; for a loaded
	 * row, ORMLite then overwrites it with the stored value.
	 */
	@DatabaseField
	private long favorite_create_time = System.currentTimeMillis();

	/**
	 * ORMLite builds rows through this constructor.
	 */
	Favorite() {
	}

	/**
	 * The key is the video's id.
	 */
	public Favorite(Video video) {
		this.video = video;
		this.id = video.getId();
	}

	public Video getVideo() {
		return video;
	}
}
