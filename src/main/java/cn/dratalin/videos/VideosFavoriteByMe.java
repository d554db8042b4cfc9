/*
 * Describes the current user's favorite-videos request and lets it travel in an Android Parcel.
 * getUri gives the endpoint, and access_token and orderby are the extra parameters. writeToParcel
 * writes those two fields and then hands over to the inherited two-argument helper. CREATOR reads
 * them back in that same order before calling the matching inherited reader, so both sides must
 * change together.
 */
package cn.dratalin.videos;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.BaseSearches;
import cn.dratalin.UserInfo;

/**
 * 获取当前用户收藏的视频列表接口
 * 
 */
@SuppressLint("ParcelCreator") 
public class VideosFavoriteByMe extends BaseSearches implements Parcelable {

	private static final long serialVersionUID = 5108244374156718083L;
	//参数
	private String access_token = UserInfo.ACCESS_TOKEN; //用户授权串
	private String orderby = "favorite-time"; //排序，默认按收藏视频的时间排序
	
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getOrderby() {
		return orderby;
	}
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
	
	@Override
	protected String getUri() {
		return "https://openapi.youku.com/v2/videos/favorite/by_me.json?";
	}
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(access_token);
		p.writeString(orderby);
		// The fields of this class go first, and the inherited helper continues on the same
		// parcel.
		this.writeToParcel(this, p);
	}
	public static Parcelable.Creator<VideosFavoriteByMe> CREATOR = new Parcelable.Creator<VideosFavoriteByMe>() {
		@Override
		public VideosFavoriteByMe createFromParcel(Parcel p) {
			VideosFavoriteByMe result = new VideosFavoriteByMe();
			result.setAccess_token(p.readString());
			result.setOrderby(p.readString());
			result.createFromParcel(result, p);
			return result;
		}
		@Override
		public VideosFavoriteByMe[] newArray(int size) {
			return new VideosFavoriteByMe[size];
		}
	};
}
