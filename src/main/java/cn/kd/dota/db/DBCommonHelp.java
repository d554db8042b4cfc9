/*
 * Reads and writes User and Search rows through ORMLite DAOs taken from DataBaseHelp. Each public
 * static method fetches the lazily created singleton, asks it for a cached DAO and runs one query
 * or write inside a try block. Failures therefore turn into an empty list, null or false rather
 * than an exception.
 */
package cn.kd.dota.db;

import cn.dratalin.bean.Search;
import cn.dratalin.bean.User;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;

public class DBCommonHelp {
	private Dao<User, String> mUsersDao;
	private Dao<Search, String> mSearchDao;
	/**
	 * Created on the first getUtil call; it holds the cached DAOs.
	 */
	private static  DBCommonHelp util;

	private DBCommonHelp() {
	}

	public static DBCommonHelp getUtil() {
		if (util == null) {
			util = new DBCommonHelp();
		}
		return util;
	}

	/**
	 * @Title: getAllDotaUser
	 * @Description: 获取所有的dota用户数据
	 */
	public static ArrayList<User> getAllDotaUser() {
		// Selects users whose reserved_1 is "3", highest vv_count first. Any exception, including
		// one from a null DAO, yields an empty list.
		Dao<User, String> mUsersDao = getUtil().getUserDao();
		try {
			QueryBuilder<User, String> qb = mUsersDao.queryBuilder();
			qb.where().eq("reserved_1", "3");
			qb.orderBy("vv_count", false);
			return (ArrayList<User>) qb.query();
		} catch (Exception e) {
		}
		return new ArrayList<User>();
	}
	/**
	 * @Title: getAllDota2User
	 * @Description: 获取所有的dota2用户数据
	 */
	public static ArrayList<User> getAllDota2User() {
		// Same pattern for reserved_2 equal to "2", sorted by order_2 ascending.
		Dao<User, String> mUsersDao = getUtil().getUserDao();
		try {
			QueryBuilder<User, String> qb = mUsersDao.queryBuilder();
			qb.where().eq("reserved_2", "2");
			qb.orderBy("order_2", true);
			return (ArrayList<User>) qb.query();
		} catch (Exception e) {
		}
		return new ArrayList<User>();
	}
	/**
	 * @Title: getUserForId
	 * @Description: 通过用户id获取用户
	 */
	public static User getUserForId(String id) {
		Dao<User, String> mUsersDao = getUtil().getUserDao();
		User user = null;
		try {
			// Null when no row has this id or the lookup fails.
			user = mUsersDao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	/**
	 * @Title: creatOrUpdate
	 * @Description: 讲一个新的用户加入，或者是更新一个用户
	 */
	public static boolean creatOrUpdate(User userToSave) {
		boolean flag = false;
		Dao<User, String> mUsersDao = getUtil().getUserDao();
		try {
			// When the id already exists, the stored name replaces the one in userToSave before
			// the update, so a saved name can't be changed here. Returns true only if the update
			// or create changed at least one row.
			User user = mUsersDao.queryForId(userToSave.getId());
			if (user != null) {
				// 保留数据库中已有的名字
				userToSave.setName(user.getName());
				if (mUsersDao.update(userToSave) > 0) {
					flag = true;
				}
			} else {
				if (mUsersDao.create(userToSave) > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * @Title: createOrUpdate
	 * @Description: 更新或者插入模式
	 */
	public static boolean createOrUpdate(Search object) {
		boolean flag = false;
		Dao<Search, String> mSearchDao = getUtil().getSearchDao();
		try {
			// ORMLite inserts or updates by id and reports the changed row count.
			if (mSearchDao.createOrUpdate(object).getNumLinesChanged() > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * @Title: delete
	 * @Description: 删除操作
	 */
	public static boolean delete(Search object) {
		boolean flag = false;
		Dao<Search, String> mSearchDao = getUtil().getSearchDao();
		try {
			if (mSearchDao.delete(object) > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * @Title: getSearches
	 * @Description: 获取查询记录
	 */
	public static ArrayList<Search> getSearches() {
		ArrayList<Search> searchs = new ArrayList<Search>();
		Dao<Search, String> mSearchDao = getUtil().getSearchDao();
		try {
			// Returns the newest 50 searches by search_time; on failure the list stays empty.
			searchs.addAll(mSearchDao.queryBuilder().orderBy("search_time",false).limit(50L).query());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchs;
	}
	
	/**
	 * @Title: getUserDao
	 * @Description: 获取用户德dao
	 */
	private Dao<User, String> getUserDao(){
		// If getDao throws, the field stays null and the next call tries again. Callers then fail
		// inside their own try blocks.
		if (mUsersDao == null) {
			try {
			mUsersDao = DataBaseHelp.getHelper().getDao(User.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mUsersDao;
	}
	/**
	 * @Title: getSearchDao
	 * @Description: 获取搜索记录的dao
	 */
	private Dao<Search, String> getSearchDao(){
		if (mSearchDao == null) {
			try {
			mSearchDao = DataBaseHelp.getHelper().getDao(Search.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mSearchDao;
	}
}
