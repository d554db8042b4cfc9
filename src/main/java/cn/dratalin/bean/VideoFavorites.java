package cn.dratalin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * 用户的视频收藏
 *
 */
@DatabaseTable(tableName = "vfavorites")
public class VideoFavorites {
	/**
	 * user is the id, so there is one row per user.
	 */
	@DatabaseField(foreign = true, id = true)
	User user;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	ArrayList<Video> videos;
}
