/*
 * Holds one page of followed users parsed from a response; total, page and count are read with
 * optInt, so a missing key sets 0 rather than keeping the defaults given here.
 */
package cn.dratalin.users;

import cn.dratalin.JSONCreator;
import cn.dratalin.bean.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户关注列表
 * 
 */
public class UsersFriendshipFollowingsResult implements JSONCreator {

	private static final long serialVersionUID = 6297969249653120626L;

	private ArrayList<User> users;

	private int total = 0;
	private int page = 1;
	private int count = 20;

	public UsersFriendshipFollowingsResult() {
		users = new ArrayList<User>();
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public int getTotal() {
		return total;
	}

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void createFromJSON(JSONObject obj) {
		total = obj.optInt("total");
		page = obj.optInt("page");
		count = obj.optInt("count");
		// A missing or non-array "users" key leaves the list as it is; an entry that fails to
		// parse is printed and skipped so later entries still load. The list is created only in
		// the constructor, so parsing twice into one object appends.
		JSONArray array = obj.optJSONArray("users");
		if (null != array) {
			JSONObject json = null;
			int len = array.length();
			for (int i = 0; i < len; i++) {
				try {
					User user = new User();
					json = array.getJSONObject(i);
					user.createFromJSON(json);
					users.add(user);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
