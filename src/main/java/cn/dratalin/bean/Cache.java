/*
 * Stores one row per cached video in the cache table, tagged with an int type. Loading a row also
 * loads its Video, and through it the Video's user, because both foreign fields refresh
 * automatically.
 */
package cn.dratalin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 首页各栏目缓存的视频列表，type 区分栏目
 * 
 */
@DatabaseTable(tableName = "cache")
public class Cache {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int type;
	/**
	 * Stored in the column video_id. DBFavoriteUtil saves the video row before the cache row.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Video video;

	/**
	 * ORMLite builds rows through this constructor.
	 */
	Cache() {
	}

	public Cache(Video video, int type) {
		this.video = video;
		this.type = type;
	}

	public Video getVideo() {
		return video;
	}
}
