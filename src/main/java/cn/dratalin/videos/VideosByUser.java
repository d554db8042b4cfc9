/*
 * Describes the request for the videos a user uploaded: it gives BaseSearches the endpoint and
 * carries user_id and orderby through a Parcel along with the inherited fields. writeToParcel
 * writes this class's two strings, then calls an inherited two-argument writeToParcel. CREATOR
 * reads the two strings, then hands the rest of the Parcel to the inherited createFromParcel.
 */
package cn.dratalin.videos;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.BaseSearches;

/**
 * 获取用户上传的视频列表接口
 * 
 */
public class VideosByUser extends BaseSearches implements Parcelable {

	private static final long serialVersionUID = -3050623290563545467L;
	//参数
	private String user_id = ""; //用户的uid
	private String orderby = "published"; //排序，默认按发布时间排序

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	@Override
	protected String getUri() {
		return "https://openapi.youku.com/v2/videos/by_user.json?";
	}
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// user_id, orderby, then the inherited fields; CREATOR reads in this order.
		p.writeString(user_id);
		p.writeString(orderby);
		this.writeToParcel(this, p);
	}
	public static Parcelable.Creator<VideosByUser> CREATOR = new Parcelable.Creator<VideosByUser>() {
		public VideosByUser createFromParcel(Parcel p) {
			VideosByUser result = new VideosByUser();
			result.user_id = p.readString();
			result.orderby = p.readString();
			result.createFromParcel(result, p);
			return result;
		}
		public VideosByUser[] newArray(int size) {
			return new VideosByUser[size];
		}
	};
}
