/*
 * Describes a request for another user's favorite videos and lets it travel in an Android Parcel.
 * user_id, user_name and orderby are written in that order, and then the inherited two-argument
 * writeToParcel continues. CREATOR reads the three strings in the same order before the inherited
 * createFromParcel, so adding a field means editing both. getUri supplies the endpoint.
 */
package cn.dratalin.videos;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.BaseSearches;

/**
 * 获取其他用户收藏的视频列表接口
 * 
 */
public class VideosFavoriteByUser extends BaseSearches implements Parcelable {

	private static final long serialVersionUID = -5227336772053732429L;
	//参数
	private String user_id = ""; //用户的uid
	private String user_name = ""; //用户的name
	private String orderby = "favorite-time"; //排序，默认按收藏视频的时间排序
	
	public String getOrderby() {
		return orderby;
	}
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	@Override
	protected String getUri() {
		return "https://openapi.youku.com/v2/videos/favorite/by_user.json?";
	}
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(user_id);
		p.writeString(user_name);
		p.writeString(orderby);
		this.writeToParcel(this, p);
	}
	public static Parcelable.Creator<VideosFavoriteByUser> CREATOR = new Parcelable.Creator<VideosFavoriteByUser>() {
		public VideosFavoriteByUser createFromParcel(Parcel p) {
			VideosFavoriteByUser result = new VideosFavoriteByUser();
			result.setUser_id(p.readString());
			result.setUser_name(p.readString());
			result.setOrderby(p.readString());
			// Reads the rest of the parcel into result through the inherited helper.
			result.createFromParcel(result, p);
			return result;
		}
		public VideosFavoriteByUser[] newArray(int size) {
			return new VideosFavoriteByUser[size];
		}
	};
}
