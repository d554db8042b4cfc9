/*
 * Parses the entire response object as one User; toString delegates to that user, so it needs
 * createFromJSON to have run first.
 */
package cn.dratalin.users;

import cn.dratalin.JSONCreator;
import cn.dratalin.bean.User;

import org.json.JSONObject;

public class UsersMyInfoResult implements JSONCreator {

	private static final long serialVersionUID = 8923464381672950766L;

	private User user;

	public User getUser() {
		return user;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		user = new User();
		user.createFromJSON(obj);
	}

	@Override
	public String toString() {
		return user.toString();
	}
}
