/*
 * Maps the pfavorites table, one row per user, holding only the key and a foreign user reference;
 * both fields are package-private and are set directly.
 */
package cn.dratalin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户的播单收藏
 *
 */
@DatabaseTable(tableName = "pfavorites")
public class PlayListFavorites {
	/**
	 * The user's id is the key, so there is one row per user. ORMLite refuses a foreign field as
	 * the id, so the user is kept beside it.
	 */
	@DatabaseField(id = true)
	String id;
	@DatabaseField(foreign = true)
	User user;
}
