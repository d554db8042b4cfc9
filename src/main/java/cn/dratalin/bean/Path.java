/*
 * Describes one playable segment of a video: a URL, its length in seconds and its size in bytes.
 * It is read from JSON and passed between components through a Parcel. writeToParcel and CREATOR
 * use the same order: url, seconds, size.
 */
package cn.dratalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.JSONCreator;

import org.json.JSONObject;

/**
 * 视频分段的播放地址
 * 
 */
public class Path implements JSONCreator, Parcelable {

	private static final long serialVersionUID = -6472271358924563307L;

	private String url = "";
	/**
	 * 分段时长，单位秒
	 */
	private int seconds;
	/**
	 * 分段大小，单位字节
	 */
	private int size;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	/**
	 * As an int, size holds at most 2147483647 bytes.
	 */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		// optInt also reads numbers given as strings ("300").
		url = obj.optString("url");
		seconds = obj.optInt("seconds");
		size = obj.optInt("size");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeInt(seconds);
		dest.writeInt(size);
	}

	public static final Parcelable.Creator<Path> CREATOR = new Creator<Path>() {
		@Override
		public Path[] newArray(int size) {
			return new Path[size];
		}

		// Fills the fields directly rather than through the setters, reading them in the order
		// writeToParcel wrote them.
		@Override
		public Path createFromParcel(Parcel source) {
			Path path = new Path();
			path.url = source.readString();
			path.seconds = source.readInt();
			path.size = source.readInt();
			return path;
		}
	};
}
