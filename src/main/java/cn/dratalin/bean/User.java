/*
 * Holds a user profile that is parsed from JSON, stored as an ORMLite row keyed by the user id,
 * and passed through Parcels. createFromJSON fills only the fields the API returns and never
 * touches reserved_1, reserved_2 or order_2. writeToParcel and CREATOR carry all seventeen fields
 * in one fixed order. Video, PlayList and Comment build their uploader or author through
 * createFromJSON.
 */
package cn.dratalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.JSONCreator;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 用户信息
 * 
 */
@DatabaseTable(tableName = "user")
public class User implements JSONCreator, Parcelable {

	private static final long serialVersionUID = 2265118532318512406L;

	/**
	 * As the id column, it allows at most one user row per id.
	 */
	@DatabaseField(id = true)
	private String id = "";
	@DatabaseField
	private String name = "";
	@DatabaseField
	private String link = "";
	/**
	 * Empty until a show request fills it; the follow list refreshes users whose avatar is "".
	 */
	@DatabaseField
	private String avatar = "";
	@DatabaseField
	private String avatar_large = "";
	/**
	 * m 男 f 女 u 未知
	 */
	@DatabaseField
	private String gender = "";
	@DatabaseField
	private String description = "";
	@DatabaseField
	private int videos_count;
	@DatabaseField
	private int playlists_count;
	@DatabaseField
	private int favorites_count;
	@DatabaseField
	private int followers_count;
	@DatabaseField
	private int following_count;
	@DatabaseField
	private int vv_count;
	@DatabaseField
	private String regist_time = "";
	/**
	 * 本地分组用的列，接口不返回：reserved_1 为 "3" 是dota用户，reserved_2 为 "2" 是dota2用户，按 order_2 排序
	 */
	@DatabaseField
	private String reserved_1 = "";
	@DatabaseField
	private String reserved_2 = "";
	/**
	 * In this class it is set only from the database or a Parcel, since no setter or JSON key
	 * fills it.
	 */
	@DatabaseField
	private int order_2;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * Overwrites every API field, so parsing into an existing user replaces the values it had,
	 * while the reserved columns keep theirs.
	 */
	@Override
	public void createFromJSON(JSONObject obj) {
		// Missing keys give "" or 0, so a short user object ({id, name, link}) leaves the rest
		// empty.
		id = obj.optString("id");
		name = obj.optString("name");
		link = obj.optString("link");
		avatar = obj.optString("avatar");
		avatar_large = obj.optString("avatar_large");
		gender = obj.optString("gender");
		description = obj.optString("description");
		// optInt also truncates a fractional count, so 12.9 gives 12.
		videos_count = obj.optInt("videos_count");
		playlists_count = obj.optInt("playlists_count");
		favorites_count = obj.optInt("favorites_count");
		followers_count = obj.optInt("followers_count");
		following_count = obj.optInt("following_count");
		vv_count = obj.optInt("vv_count");
		regist_time = obj.optString("regist_time");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A new field must go at the same position in both writeToParcel and CREATOR; a mismatch
	 * shifts every later read onto the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads in exactly this order.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(link);
		dest.writeString(avatar);
		dest.writeString(avatar_large);
		dest.writeString(gender);
		dest.writeString(description);
		dest.writeInt(videos_count);
		dest.writeInt(playlists_count);
		dest.writeInt(favorites_count);
		dest.writeInt(followers_count);
		dest.writeInt(following_count);
		dest.writeInt(vv_count);
		dest.writeString(regist_time);
		dest.writeString(reserved_1);
		dest.writeString(reserved_2);
		dest.writeInt(order_2);
	}

	/**
	 * Builds a new User and assigns the private fields directly, which the anonymous class can do
	 * because it is nested in User.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User[] newArray(int size) {
			return new User[size];
		}

		@Override
		public User createFromParcel(Parcel source) {
			User user = new User();
			user.id = source.readString();
			user.name = source.readString();
			user.link = source.readString();
			user.avatar = source.readString();
			user.avatar_large = source.readString();
			user.gender = source.readString();
			user.description = source.readString();
			user.videos_count = source.readInt();
			user.playlists_count = source.readInt();
			user.favorites_count = source.readInt();
			user.followers_count = source.readInt();
			user.following_count = source.readInt();
			user.vv_count = source.readInt();
			user.regist_time = source.readString();
			user.reserved_1 = source.readString();
			user.reserved_2 = source.readString();
			user.order_2 = source.readInt();
			return user;
		}
	};
}
