/*
 * Result of a follow request: the whole response object is parsed as a single User, built fresh on
 * each createFromJSON call.
 */
package cn.dratalin.users;

import cn.dratalin.JSONCreator;
import cn.dratalin.bean.User;

import org.json.JSONObject;

/**
 * 添加关注返回数据
 * 
 */
public class UsersFriendshipCreateResult implements JSONCreator {

	private static final long serialVersionUID = 1793268560846217854L;

	private User user;

	public User getUser() {
		return user;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		user = new User();
		user.createFromJSON(obj);
	}
}
