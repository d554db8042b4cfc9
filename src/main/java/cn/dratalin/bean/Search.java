/*
 * ORMLite row for the search table that is also Parcelable. The keyword is the primary key, so
 * there is one row per keyword, with its search time, category and sort order beside it.
 * writeToParcel and CREATOR use the same order: category, key, orderby, then search_time.
 */
package cn.dratalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "search")
/**
 * 搜索历史
 *
 */
public class Search implements Parcelable {

	private static final long serialVersionUID = -4911461888838628655L;

	@DatabaseField(id = true)
	private String key = "";
	@DatabaseField
	private long search_time = System.currentTimeMillis();
	@DatabaseField
	private String category = "";
	@DatabaseField
	private String orderby = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getSearch_time() {
		return search_time;
	}

	public void setSearch_time(long search_time) {
		this.search_time = search_time;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getOrderby() {
		return orderby;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(category);
		dest.writeString(key);
		dest.writeString(orderby);

		dest.writeLong(search_time);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static Parcelable.Creator<Search> CREATOR = new Creator<Search>() {

		@Override
		public Search[] newArray(int size) {

			return new Search[size];
		}

		@Override
		public Search createFromParcel(Parcel source) {
			// Reads straight into the private fields, not through the setters, in writeToParcel's
			// order.
			Search message = new Search();

			message.category = source.readString();
			message.key = source.readString();
			message.orderby = source.readString();

			message.search_time = source.readLong();
			return message;
		}
	};

	@Override
	public String toString() {
		// Prints the key and search_time converted to a Date in the default time zone.
		return "[" + key + " , " + new Date(search_time) + "]";
	}
}
