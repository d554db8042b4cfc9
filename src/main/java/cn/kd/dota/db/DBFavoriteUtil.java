/*
 * Static helpers store watch history, favorites, followed users, videos and cached-video records
 * through ORMLite DAOs. Every public method reaches its DAO through a lazily created singleton.
 * That singleton fetches each DAO from DataBaseHelp.getHelper() on first use and keeps it in a
 * field. Records that refer to another entity save that entity first: favorites and caches write
 * their Video, a Video writes its User through DBCommonHelp, and followers write their User. The
 * dependent row is written only if that earlier write succeeds. Errors from DAO calls are caught
 * and returned as false, null or an empty list instead of being thrown.
 */
package cn.kd.dota.db;

import cn.dratalin.bean.Cache;
import cn.dratalin.bean.Favorite;
import cn.dratalin.bean.Follower;
import cn.dratalin.bean.History;
import cn.dratalin.bean.User;
import cn.dratalin.bean.Video;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBFavoriteUtil {
	/**
	 * DAO caches stay null until the first successful lookup in the matching private getter; a
	 * failed lookup leaves the field null, so the next call tries again.
	 */
	private Dao<History, String> mHistoryDao;
	private Dao<Favorite, String> mFavoriteDao; 
	private Dao<Follower , String> mFollowerDao;
	private Dao<Video , String> mVideoDao;
	private Dao<Cache , Integer> mCacheDao;
	private static DBFavoriteUtil util;
	private DBFavoriteUtil(){
		
	}
	
	/**
	 * Lazily creates the one instance whose fields hold the DAO caches, so each DAO is looked up
	 * only once for all the static helpers.
	 */
	public static DBFavoriteUtil getUtil(){
		if (util == null) {
			util = new DBFavoriteUtil();
		}
		return util;
	}
	
	/*
	 * history
	 * */
	public static boolean createOrUpdate(History content){
		boolean flag = false;
		Dao<History , String> historyDao =  getUtil().getHistoryDao();
		try {
			// getNumLinesChanged counts the rows inserted or updated; when it is 0, flag stays
			// false and the trimming below is skipped.
			flag = historyDao.createOrUpdate(content).getNumLinesChanged() > 0;
			// keep only the 50 most recent entries
			if (flag) {
				// getAllHistorys sorts newest first, so index 50 onward holds the oldest rows;
				// with 53 rows, indexes 50, 51 and 52 are deleted.
				if (historyDao.countOf() > 50) {
					List<History> temp = getAllHistorys();
					for (int i = 50; i < temp.size(); i++) {
						historyDao.delete(temp.get(i));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure during trimming also returns false, even though the history row itself was
			// already written.
			flag = false;
		}
		return flag;
	}
	
	public static List<History> getAllHistorys(){
		List<History> result = null;
		Dao<History, String> mHistoryDao = getUtil().getHistoryDao();
		try {
			// Descending order on last_look_time puts the most recently watched entries first.
			result = mHistoryDao.queryBuilder().orderBy("last_look_time", false).query();
		} catch (Exception e) {
			result = new ArrayList<History>();
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean delete(History content){
		boolean flag = false;
		Dao<History , String> historyDao =  getUtil().getHistoryDao();
		try {
			flag = historyDao.delete(content) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public static History getHistoryByVideo(Video video){
		History result = null;
		Dao<History, String> mHistoryDao = getUtil().getHistoryDao();
		try {
			// History rows share the video's id as their key, so this returns null when the video
			// has no history entry or the query fails.
			result = mHistoryDao.queryForId(video.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/*
	 * favorite 
	 * */
	public static boolean createOrUpdate(Favorite content){
		boolean flag = false;
		Dao<Favorite , String> favoriteDao =  getUtil().getFavoriteDao();
		try {
			// The favorite is written only after its Video (and that video's User) has been stored
			// successfully.
			if (createOrUpdate(content.getVideo())) {
				flag = favoriteDao.createOrUpdate(content).getNumLinesChanged() > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public static List<Favorite> getAllFavorites(){
		List<Favorite> result = null;
		Dao<Favorite, String> mFavoriteDao = getUtil().getFavoriteDao();
		try {
			// Descending order on favorite_create_time puts the newest favorites first.
			result = mFavoriteDao.queryBuilder().orderBy("favorite_create_time", false).query();
		} catch (Exception e) {
			result = new ArrayList<Favorite>();
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean delete(Favorite content){
		boolean flag = false;
		Dao<Favorite , String> favoriteDao =  getUtil().getFavoriteDao();
		try {
			flag = favoriteDao.delete(content) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public static Favorite getFavoriteForId(String id){
		Favorite result = null;
		Dao<Favorite , String> favoriteDao =  getUtil().getFavoriteDao();
		try {
			result = favoriteDao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/*
	 * follower 
	 * */
	public static boolean createFollowOrUpdate(User content){
		boolean flag = false;
		Dao<Follower , String> followerDao =  getUtil().getFollowerDao();
		try {
			
			// The user is stored first, and the Follower takes the user's id as its own, so each
			// user has at most one follower row and following again updates it.
			if (cn.kd.dota.db.DBCommonHelp.creatOrUpdate(content)) {
				Follower f = new Follower();
				f.setId(content.getId());
				f.setUser(content);
				flag = followerDao.createOrUpdate(f).getNumLinesChanged() > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
    
	public static boolean createOrUpdate(Follower content){
		boolean flag = false;
		Dao<Follower , String> followerDao =  getUtil().getFollowerDao();
		try {
			// Same order as createFollowOrUpdate: the user row must be written before the follower
			// row that refers to it.
			if (cn.kd.dota.db.DBCommonHelp.creatOrUpdate(content.getUser())) {
				flag = followerDao.createOrUpdate(content).getNumLinesChanged() > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/*
	 * 
	 * find Follower by User
	 * */
	
	public static Follower getFollowerForUser(User u) {
		// Works because follower rows use the followed user's id as their key, as set in
		// createFollowOrUpdate.
		return getFolloerForId(u.getId());
	}
	
	
	public static Follower getFolloerForId(String id){
		Follower result = null;
		Dao<Follower , String> followerDao =  getUtil().getFollowerDao();
		try {
			result = followerDao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    
	
	public static boolean deleteFollower(Follower f){
		boolean flag = false;
		Dao<Follower , String> followerDao =  getUtil().getFollowerDao();
		try {
			flag = followerDao.delete(f) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			// If deleting by object throws, this falls back to deleting by id and returns that
			// result instead.
			return deleteFollowerById(f.getId());
		}
		return flag;
	}
	
	/*
	 * de-follower
	 * */
	public static boolean deleteFollowerByUser(User u){
		return deleteFollowerById(u.getId());
	}
	
	
	/*
	 * 
	 * de follower
	 * */
	public static boolean deleteFollowerById(String id){
		boolean flag = false;
		Dao<Follower , String> followerDao =  getUtil().getFollowerDao();
		try {
			// deleteById returns the number of rows removed, so an id with no follower row gives
			// false.
			flag = followerDao.deleteById(id) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			if (e != null) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	
	/**
	 * 
	 * @return  是否有更新
	 */
	public static boolean hasUpdate(){
		boolean flag = false;
		Dao<Follower , String> followerDao =  getUtil().getFollowerDao();
		try {
			// True when at least one follower row has its hasUpdate column set to true.
			List<Follower> mlist = followerDao.queryForEq("hasUpdate", true);
			if (mlist.size() > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	
	/**
	 * 获取所有 的关注列表
	 * @return
	 */
	public static List<Follower> queryForAllFollowers(){
		List<Follower> result = null;
		Dao<Follower , String> followerDao =  getUtil().getFollowerDao();
		try {
			result = followerDao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
			result = new ArrayList<Follower>();
		}
		return result;
	}
	
	public static boolean createOrUpdate(Video video){
		boolean flag = false;
		Dao<Video , String> videoDao =  getUtil().getVideoDao();
		try {
			// A video without a user skips the user write; otherwise the video is stored only if
			// the user write succeeded.
			boolean userOK = video.getUser() == null ? true : cn.kd.dota.db.DBCommonHelp.creatOrUpdate(video.getUser());
			if (userOK) {
				flag = videoDao.createOrUpdate(video).getNumLinesChanged() > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public static Video queryVideo(String id){
		Video result = null;
		Dao<Video , String> mVideoDao =  getUtil().getVideoDao();
		try {
			result = mVideoDao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public static boolean createOrUpdate(Cache content){
		boolean flag = false;
		try {
			// The video is stored first; the cache row is written only if that succeeds, and any
			// failure returns false.
			flag = createOrUpdate(content.getVideo());
			if (flag) {
				flag = getUtil().getCacheDao().createOrUpdate(content).getNumLinesChanged() > 0;
			}
		} catch (Exception e) {
		}
		return flag;
	}
	
	
	public static List<Video> queryVideosByHis(int type){
		List<Video> result = new ArrayList<Video>();
		try {
			// Collects the videos of every Cache row whose type column equals type, in the order
			// the DAO returns them; no match gives an empty list.
			List<Cache> mlist = getUtil().getCacheDao().queryForEq("type", type);
			if (mlist.size() > 0) {
				for (Cache h : mlist) {
					result.add(h.getVideo());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public static boolean deleteVideosByType(int type){
		boolean flag = false;
		try {
			DeleteBuilder<Cache, Integer> deleteBuilder = getUtil().getCacheDao().deleteBuilder();
			Where<Cache, Integer> where = deleteBuilder.where();
	        where.eq("type", type);
	        deleteBuilder.setWhere(where);
	        // Removes every Cache row of that type; flag is true once the delete runs, even when
	        // no row matched, because the count is not checked.
	        deleteBuilder.delete();
	        flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	
	public static boolean deleteCacheByVideo(Video content){
		boolean flag = false;
		try {
			DeleteBuilder<Cache, Integer> deleteBuilder = getUtil().getCacheDao().deleteBuilder();
			Where<Cache, Integer> where = deleteBuilder.where();
	        where.eq("video_id", content.getId());
	        deleteBuilder.setWhere(where);
	        // Removes every Cache row that points at this video, whatever its type.
	        deleteBuilder.delete();
	        flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
	
	
	public static Cache queryCacheByVideo(Video content , int type){
		Cache result = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("video_id", content.getId());
			// Both columns must match; an empty result makes get(0) throw, which is caught, so
			// null comes back when there is no match; with several matches only the first is
			// returned.
			result = getUtil().getCacheDao().queryForFieldValues(map).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
 	
	/*
	 * dao
	 * */
	private Dao<History, String> getHistoryDao(){
		// If getDao fails, this returns null, and the caller's next DAO call then fails inside its
		// own try block.
		if (null == mHistoryDao){
			try {
				mHistoryDao = cn.kd.dota.db.DataBaseHelp.getHelper().getDao(History.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mHistoryDao;
	}
	
	private Dao<Favorite, String> getFavoriteDao(){
		if (null == mFavoriteDao){
			try {
				mFavoriteDao = cn.kd.dota.db.DataBaseHelp.getHelper().getDao(Favorite.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mFavoriteDao;
	}
	
	private Dao<Follower, String> getFollowerDao(){
		if (null == mFollowerDao){
			try {
				mFollowerDao  = cn.kd.dota.db.DataBaseHelp.getHelper().getDao(Follower.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mFollowerDao;
	}
	
	private Dao<Video, String> getVideoDao(){
		if (null == mVideoDao){
			try {
				mVideoDao  = cn.kd.dota.db.DataBaseHelp.getHelper().getDao(Video.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mVideoDao;
	}
	
	/**
	 * Unlike the other DAOs here, Cache rows use an Integer id.
	 */
	private Dao<Cache, Integer> getCacheDao(){
		if (null == mCacheDao){
			try {
				mCacheDao  = cn.kd.dota.db.DataBaseHelp.getHelper().getDao(Cache.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mCacheDao;
	}
	
	
}
