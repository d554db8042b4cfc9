/*
 * POST request that fetches several users at once; the ids of users added with addUser are sent as
 * one comma-separated list.
 */
package cn.dratalin.users;

import cn.dratalin.RequestPostMessage;
import cn.dratalin.UserInfo;
import cn.dratalin.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量获取用户信息
 * 
 */
public class UsersShowBatch implements RequestPostMessage {

	private String client_id = UserInfo.CLIENT_ID;

	private List<User> user_ids;

	public UsersShowBatch() {
		super();
		user_ids = new ArrayList<User>();
	}

	public void addUser(User user) {
		this.user_ids.add(user);
	}

	@Override
	public String getURL() {
		return "https://openapi.youku.com/v2/users/show_batch.json";
	}

	@Override
	public String getParams() {
		StringBuffer sb = new StringBuffer();
		sb.append("client_id=" + client_id + "&user_ids=");
		for (User user : user_ids) {
			sb.append(user.getId());
			sb.append(",");
		}
		// Drops the trailing comma, so users with ids 7 and 9 give user_ids=7,9.
		sb.delete(sb.length() - 1, sb.length());
		return sb.toString();
	}
}
