/*
 * Describes a POST request for one page of the accounts a user follows, and can be passed between
 * Android components as a Parcelable. getParams builds the form body from the credentials, user id
 * and paging fields; user_name travels in the parcel but is not sent. writeToParcel and CREATOR
 * must keep the same field order for a round trip to restore each field.
 */
package cn.dratalin.users;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.RequestPostMessage;
import cn.dratalin.UserInfo;

/**
 * 获取用户关注列表
 * 
 */
public class UsersFriendshipFollowings implements RequestPostMessage, Parcelable {

	/**
	 * The credentials are read from UserInfo when the object is built, so later reassignment there
	 * does not change an existing instance.
	 */
	private String client_id = UserInfo.CLIENT_ID;
	private String access_token = UserInfo.ACCESS_TOKEN;
	private String user_id = "";
	private String user_name = "";
	private int page = 1; // 页码
	private int count = 20; // 每页记录数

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

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String getURL() {
		return "https://openapi.youku.com/v2/users/friendship/followings.json";
	}

	/**
	 * For example, user id "42" with the default paging gives the two credential pairs followed by
	 * &user_id=42&page=1&count=20.
	 */
	@Override
	public String getParams() {
		StringBuffer sb = new StringBuffer();
		sb.append("client_id=" + client_id);
		sb.append("&access_token=" + access_token);
		sb.append("&user_id=" + user_id);
		sb.append("&page=" + page);
		sb.append("&count=" + count);
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as token, client id, user id, name, page, count; createFromParcel reads back in
		// exactly this order.
		dest.writeString(access_token);
		dest.writeString(client_id);
		dest.writeString(user_id);
		dest.writeString(user_name);
		dest.writeInt(page);
		dest.writeInt(count);
	}

	public static final Parcelable.Creator<UsersFriendshipFollowings> CREATOR = new Creator<UsersFriendshipFollowings>() {

		@Override
		public UsersFriendshipFollowings createFromParcel(Parcel source) {
			// Field initializers run first, then each field is overwritten from the parcel.
			UsersFriendshipFollowings follow = new UsersFriendshipFollowings();
			follow.access_token = source.readString();
			follow.client_id = source.readString();
			follow.user_id = source.readString();
			follow.user_name = source.readString();
			follow.page = source.readInt();
			follow.count = source.readInt();
			return follow;
		}

		@Override
		public UsersFriendshipFollowings[] newArray(int size) {
			return new UsersFriendshipFollowings[size];
		}
	};
}
