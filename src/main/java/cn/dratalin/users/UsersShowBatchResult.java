/*
 * Parses the "users" array of a batch response into User objects; each createFromJSON call starts
 * a new list, and getUser returns null before the first call.
 */
package cn.dratalin.users;

import cn.dratalin.JSONCreator;
import cn.dratalin.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersShowBatchResult implements JSONCreator {

	private static final long serialVersionUID = 8923464381672950766L;

	private List<User> users;

	public List<User> getUser() {
		return users;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		users = new ArrayList<User>();

		JSONArray array = obj.optJSONArray("users");
		if (null != array) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				try {
					User user = new User();
					// An entry that is not an object or fails to parse is dropped without a trace,
					// and the loop moves on.
					user.createFromJSON(array.getJSONObject(i));
					users.add(user);
				} catch (Exception e) {
				}
			}
		}
	}
}
