/*
 * Stores a followed user as an ORMLite row in the follower table and passes it between Android
 * components as a Parcelable. The row key is id, and the linked User is saved and reloaded along
 * with it. writeToParcel and CREATOR must keep the same field order.
 */
package cn.dratalin.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "follower")
@SuppressLint({"ParcelCreator", "SimpleDateFormat"})
public class Follower implements Parcelable {
	@DatabaseField(id = true)
	private String id = "";
	@DatabaseField
	private long follower_time = System.currentTimeMillis();
	// foreignAutoCreate lets ORMLite create the User when a Follower is saved; foreignAutoRefresh
	// loads the User's columns whenever a Follower is read.
	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	private User user;
	@DatabaseField
	private boolean hasUpdate = false;
	// Kept as text in yyyy-MM-dd HH:mm:ss form, defaulting to the moment the object is built.
	@DatabaseField
	private String last_published = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss").format(new Date());

	public boolean isHasUpdate() {
		return hasUpdate;
	}

	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public String getLast_published() {
		return last_published;
	}

	public void setLast_published(String last_published) {
		this.last_published = last_published;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public long getFollower_time() {
		return follower_time;
	}

	public void setFollower_time(long follower_time) {
		this.follower_time = follower_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(follower_time);
		dest.writeString(id);
		dest.writeParcelable(user, flags);
		// Stored as an int, 1 for true and 0 for false; the reader treats only 1 as true.
		dest.writeInt(hasUpdate ? 1 : 0);
		dest.writeString(last_published);
	}

	public static final Parcelable.Creator<Follower> CREATOR = new Creator<Follower>() {
		@Override
		public Follower[] newArray(int size) {
			return new Follower[size];
		}

		@Override
		public Follower createFromParcel(Parcel source) {
			Follower follower = new Follower();
			follower.setFollower_time(source.readLong());
			follower.setId(source.readString());
			// User's class loader is passed so the nested Parcelable can be rebuilt.
			follower.setUser(source.readParcelable(User.class
					.getClassLoader()));
			follower.setHasUpdate(source.readInt() == 1);
			follower.setLast_published(source.readString());
			return follower;

		}
	};
}
