package cn.dratalin.bean;

import com.j256.ormlite.field.DataType;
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
	 * The user's id is the key, so there is one row per user. ORMLite refuses a foreign field as
	 * the id, so the user is kept beside it; the list is stored whole in one column.
	 */
	@DatabaseField(id = true)
	String id;
	@DatabaseField(foreign = true)
	User user;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	ArrayList<Video> videos;
}
