/*
 * Request for the videos of one playlist: BaseSearches.getURL sends playlist_id, skipping it while
 * null, together with the shared paging values. Parcel data is playlist_id first, then the base
 * fields.
 */
package cn.dratalin.playlists;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.BaseSearches;

/**
 * 列出指定播单里的视频
 * 
 * 
 */
@SuppressLint("ParcelCreator")
public class PlayListsVideos extends BaseSearches implements Parcelable {
	private static final long serialVersionUID = -2177376977228657149L;
	/**
	 * 播单id
	 */
	private String playlist_id;

	public String getPlaylist_id() {
		return playlist_id;
	}

	public void setPlaylist_id(String playlist_id) {
		this.playlist_id = playlist_id;
	}

	public PlayListsVideos() {
	}

	public static Parcelable.Creator<PlayListsVideos> CREATOR = new Creator<PlayListsVideos>() {

		@Override
		public PlayListsVideos[] newArray(int size) {

			return new PlayListsVideos[size];
		}

		@Override
		public PlayListsVideos createFromParcel(Parcel source) {
			PlayListsVideos message = new PlayListsVideos();
			message.playlist_id = source.readString();
			// Must come after the playlist_id read, matching the order writeToParcel writes.
			message.createFromParcel(message, source);
			return message;
		}
	};

	@Override
	protected String getUri() {
		return "https://openapi.youku.com/v2/playlists/videos.json?";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(playlist_id);
		// Calls the BaseSearches helper to append page, count and client_id after playlist_id.
		writeToParcel(this, dest);
	}
}
