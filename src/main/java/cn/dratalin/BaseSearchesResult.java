/*
 * Parses a paged video list answer into a total, a page, a count and a list of Video objects, and
 * carries them across an Android Parcel. createFromJSON fills the numbers, builds each Video from
 * its own JSON object, then passes the whole answer to the createParamFromJSON hook. writeToParcel
 * and CREATOR must keep the same field order: total, page, count, then the list.
 */
package cn.dratalin;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.bean.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频列表结果集 {"total","page","count","videos":[...]}
 * 
 * Subclasses add no CREATOR: read back from a Parcel, any of them becomes a plain
 * BaseSearchesResult, which is all that callers cast it to.
 */
public class BaseSearchesResult implements JSONCreator, Parcelable {

	private static final long serialVersionUID = -6158466315402227330L;

	private int total;
	private int page;
	private int count;
	/**
	 * Starts empty, and createFromJSON only appends to it without clearing, so a second call adds
	 * its videos after those of the first call.
	 */
	private ArrayList<Video> videos = new ArrayList<Video>();

	public int getTotal() {
		return total;
	}

	public ArrayList<Video> getVideos() {
		return videos;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		// optInt gives 0 for a missing or non-numeric key, so an empty answer yields total 0 and
		// no videos.
		total = obj.optInt("total");
		page = obj.optInt("page");
		count = obj.optInt("count");
		JSONArray array = obj.optJSONArray("videos");
		if (null != array) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				// Entries that are not objects are skipped.
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					Video video = new Video();
					video.createFromJSON(json);
					videos.add(video);
				}
			}
		}
		createParamFromJSON(obj);
	}

	/**
	 * Called at the end of createFromJSON with the whole answer, for subclasses to read their own
	 * fields.
	 */
	protected void createParamFromJSON(JSONObject objResult) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(total);
		dest.writeInt(page);
		dest.writeInt(count);
		// Each Video writes itself here; CREATOR reads the list back with Video.CREATOR into the
		// new object's empty list.
		dest.writeTypedList(videos);
	}

	public static final Parcelable.Creator<BaseSearchesResult> CREATOR = new Creator<BaseSearchesResult>() {
		@Override
		public BaseSearchesResult[] newArray(int size) {
			return new BaseSearchesResult[size];
		}

		@Override
		public BaseSearchesResult createFromParcel(Parcel source) {
			BaseSearchesResult result = new BaseSearchesResult();
			result.total = source.readInt();
			result.page = source.readInt();
			result.count = source.readInt();
			source.readTypedList(result.videos, Video.CREATOR);
			return result;
		}
	};
}
