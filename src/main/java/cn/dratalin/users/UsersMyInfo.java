/*
 * POST request for the signed-in user's own info; the body carries only the client id and access
 * token read from UserInfo when the object is created.
 */
package cn.dratalin.users;

import cn.dratalin.RequestPostMessage;
import cn.dratalin.UserInfo;

/**
 * 获取登录用户及其用户信息
 * 
 * 
 */
public class UsersMyInfo implements RequestPostMessage {

	public static final String TAG = UsersMyInfo.class.getSimpleName();

	private String client_id = UserInfo.CLIENT_ID;
	private String access_token = UserInfo.ACCESS_TOKEN;

	@Override
	public String getURL() {
		return "https://openapi.youku.com/v2/users/myinfo.json";
	}

	@Override
	public String getParams() {
		return "client_id=" + client_id + "&access_token=" + access_token;
	}
}
