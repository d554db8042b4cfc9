/*
 * Posts a request for one user's profile: the fixed show endpoint plus a body of client_id and
 * user_id. user_id starts as "", so without setUser_id the body ends in user_id= with no value.
 */
package cn.dratalin.users;

import cn.dratalin.RequestPostMessage;
import cn.dratalin.UserInfo;

/**
 * 获取用户信息，返回的数据解析为 User
 * 
 */
public class UsersShow implements RequestPostMessage {

	private String client_id = UserInfo.CLIENT_ID;
	private String user_id = "";

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	@Override
	public String getURL() {
		return "https://openapi.youku.com/v2/users/show.json";
	}

	@Override
	public String getParams() {
		// Like UsersMyInfo, the values are not URL encoded; ids need none.
		return "client_id=" + client_id + "&user_id=" + user_id;
	}
}
