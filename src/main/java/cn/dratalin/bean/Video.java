/*
 * Models a video in three forms: as parsed from the API, as an ORMLite row keyed by the video id
 * with a foreign uploader, and as a Parcelable moved between components. getContent turns the
 * current fields back into a JSON string. The Parcel form nests the whole User through its own
 * writeToParcel.
 */
package cn.dratalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.JSONCreator;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频信息
 * 
 */
@DatabaseTable(tableName = "video")
public class Video implements JSONCreator, Parcelable {

	private static final long serialVersionUID = -3318412235318420371L;

	@DatabaseField(id = true)
	private String id = "";
	@DatabaseField
	private String title = "";
	@DatabaseField
	private String link = "";
	@DatabaseField
	private String thumbnail = "";
	@DatabaseField
	private String bigThumbnail = "";
	/**
	 * 时长，单位秒（接口给的 "612.40" 取整数部分）
	 */
	@DatabaseField
	private int duration;
	@DatabaseField
	private String category = "";
	@DatabaseField
	private int view_count;
	@DatabaseField
	private int favorite_count;
	@DatabaseField
	private int comment_count;
	@DatabaseField
	private String published = "";
	@DatabaseField
	private String description = "";
	@DatabaseField
	private String tags = "";
	/**
	 * 上传者。Callers save the user row before the video, and loading a video loads its user.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private User user;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getDuration() {
		return duration;
	}

	public String getCategory() {
		return category;
	}

	public int getView_count() {
		return view_count;
	}

	public int getFavorite_count() {
		return favorite_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public String getPublished() {
		return published;
	}

	public String getDescription() {
		return description;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Replaces the uploader; when the video is saved, only this user's id goes into the video row.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * 视频的JSON，由当前字段重建；createFromJSON 可由它还原出同样的视频（上传者只带 id、name、link）。
	 */
	public String getContent() {
		// The keys match the names createFromJSON reads, so renaming a key on one side only makes
		// that field come back as "" or 0.
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("title", title);
			obj.put("link", link);
			obj.put("thumbnail", thumbnail);
			obj.put("bigThumbnail", bigThumbnail);
			// duration is already whole seconds, so a value parsed from 95.9 is stored as 95 and
			// written here as 95.
			obj.put("duration", duration);
			obj.put("category", category);
			obj.put("view_count", view_count);
			obj.put("favorite_count", favorite_count);
			obj.put("comment_count", comment_count);
			obj.put("published", published);
			obj.put("description", description);
			obj.put("tags", tags);
			// A null uploader leaves out the user key entirely rather than writing a JSON null.
			if (user != null) {
				obj.put("user", new JSONObject().put("id", user.getId())
						.put("name", user.getName()).put("link", user.getLink()));
			}
		} catch (JSONException e) {
			// On an exception, the keys put so far are still returned as a string.
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		// Every field except user is overwritten, so a reused Video keeps nothing from the
		// previous object except its user, when the new object has none.
		id = obj.optString("id");
		title = obj.optString("title");
		link = obj.optString("link");
		thumbnail = obj.optString("thumbnail");
		bigThumbnail = obj.optString("bigThumbnail");
		// optDouble also reads the decimal string, and a missing value (NaN) becomes 0.
		duration = (int) obj.optDouble("duration");
		category = obj.optString("category");
		view_count = obj.optInt("view_count");
		favorite_count = obj.optInt("favorite_count");
		comment_count = obj.optInt("comment_count");
		published = obj.optString("published");
		description = obj.optString("description");
		tags = obj.optString("tags");
		// Without a "user" object the user stays as it was (null for a new video).
		JSONObject u = obj.optJSONObject("user");
		if (u != null) {
			user = new User();
			user.createFromJSON(u);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads in exactly this order; the user goes last and may be null.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(link);
		dest.writeString(thumbnail);
		dest.writeString(bigThumbnail);
		dest.writeInt(duration);
		dest.writeString(category);
		dest.writeInt(view_count);
		dest.writeInt(favorite_count);
		dest.writeInt(comment_count);
		dest.writeString(published);
		dest.writeString(description);
		dest.writeString(tags);
		// writeParcelable records the User class name before the user's fields; a null user is
		// written as a null marker, which readParcelable turns back into null.
		dest.writeParcelable(user, flags);
	}

	public static final Parcelable.Creator<Video> CREATOR = new Creator<Video>() {
		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}

		@Override
		public Video createFromParcel(Parcel source) {
			Video video = new Video();
			video.id = source.readString();
			video.title = source.readString();
			video.link = source.readString();
			video.thumbnail = source.readString();
			video.bigThumbnail = source.readString();
			video.duration = source.readInt();
			video.category = source.readString();
			video.view_count = source.readInt();
			video.favorite_count = source.readInt();
			video.comment_count = source.readInt();
			video.published = source.readString();
			video.description = source.readString();
			video.tags = source.readString();
			// User's class loader lets readParcelable find the class from the name written before
			// the fields.
			video.user = source.readParcelable(User.class.getClassLoader());
			return video;
		}
	};
}
