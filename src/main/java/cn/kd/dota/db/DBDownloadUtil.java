/*
 * Stores video download tasks in the VideoDInfo table through one lazily fetched ORMLite DAO.
 * Tasks are looked up by type and video id, updated with a fresh time stamp, and listed in two
 * groups split on state 3. getAllDownloaded returns tasks in that state, and getAllDownloading
 * returns all others. Both list methods rebuild each task's video object from its stored JSON
 * before returning it. Errors are printed and give null, false or an empty list.
 */
package cn.kd.dota.db;

import cn.kd.dota.download.VideoDInfo;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DBDownloadUtil {
	/**
	 * Static, so one DAO is shared through the process. It stays null if getDao failed and is
	 * retried on the next call.
	 */
	private static Dao<VideoDInfo, Integer> mVideoDTaskDao;
	private static DBDownloadUtil mUtil;

	private DBDownloadUtil() {
	}
	/**
	 * @Title: getUtil
	 * @Description: 获取本类的实例
	 */
	private static DBDownloadUtil getUtil() {
		if (mUtil == null) {
			mUtil = new DBDownloadUtil();
		}
		return mUtil;
	}
	
	/**
	 * @Title: createIfNotExists
	 * @Description: 插入一条任务，已存在时返回已有的任务
	 */
	public static VideoDInfo createIfNotExists(VideoDInfo info) {
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		VideoDInfo task = null;
		try {
			// Tasks are unique per (type, video id), and an existing match is returned instead of
			// the argument. info.getVideo() must not be null. Returns null on error.
			List<VideoDInfo> list = mVideoDTaskDao.queryBuilder().where()
					.eq("type", info.getType()).and()
					.eq("video_id",
							info.getVideo().getId()).query();
			if (list.size() > 0) {
				task = list.get(0);
			} else {
				// With no match for type and video id, info is inserted. ORMLite's
				// createIfNotExists returns the stored row instead when info's id already exists.
				task = mVideoDTaskDao.createIfNotExists(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}
	/**
	 * @Title: update
	 * @Description: 更新
	 */
	public static void update(VideoDInfo task) {
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		try {
			// The time stamp is refreshed before writing, so the stored row carries the time of
			// this change.
			task.updateTime();
			mVideoDTaskDao.update(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	/**
	 * @Title: getVideoDInfo
	 * @Description: 获取任务，只取第一条
	 */
	public static VideoDInfo getVideoDInfo(int type,String video_id) {
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		VideoDInfo task = null;
		try {
			// An empty result makes get(0) throw IndexOutOfBoundsException, which is caught, so no
			// match returns null. With several matches only the first is returned.
			task = mVideoDTaskDao.queryBuilder().where().eq("type", type)
					.and().eq("video_id", video_id).query().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}
	/**
	 * @Title: delete
	 * @Description: 删除任务
	 */
	public static boolean delete(VideoDInfo task) {
		boolean flag = false;
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		try {
			// True only when at least one row was removed.
			if (mVideoDTaskDao.delete(task) > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * @Title: getAllDownloading
	 * @Description: 获取所有下载中的任务
	 */
	public static ArrayList<VideoDInfo> getAllDownloading() {
		ArrayList<VideoDInfo> list = null;
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		try {
			// Higher state values come first, and within one state the oldest create_time comes
			// first.
			List<VideoDInfo> dbTasks = mVideoDTaskDao.queryBuilder()
					.orderBy("state", false).orderBy("create_time", true)
					.query();
			list = new ArrayList<VideoDInfo>();
			for (VideoDInfo dbTask : dbTasks) {
				// State 3 marks finished tasks; every other state counts as downloading.
				if (dbTask.getState()!=3) {
					try {
						// The video object is rebuilt from the JSON in video_content. A parse
						// failure is ignored, and the task is still listed with its video as
						// loaded.
						dbTask.getVideo().createFromJSON(new JSONObject(dbTask.getVideo_content()));
					} catch (Exception e) {
						
					}
					list.add(dbTask);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An outer failure replaces any partial list with an empty one, so callers get a list
			// rather than null.
			list = new ArrayList<VideoDInfo>();
		}
		return list;
	}
	/**
	 * @Title: getAllDownloaded
	 * @Description: 获取所有下载完成的任务
	 */
	public static ArrayList<VideoDInfo> getAllDownloaded() {
		ArrayList<VideoDInfo> list = null;
		Dao<VideoDInfo, Integer> mVideoDTaskDao = getUtil().getVideoDTaskDao();
		try {
			List<VideoDInfo> dbTasks = mVideoDTaskDao.queryBuilder()
					.orderBy("create_time", false).query();
			list = new ArrayList<VideoDInfo>();
			for (VideoDInfo dbTask : dbTasks) {
				if (dbTask.getState()==3) {
					try {
						dbTask.getVideo().createFromJSON(new JSONObject(dbTask.getVideo_content()));
					} catch (Exception e) {
						
					}
					list.add(dbTask);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<VideoDInfo>();
		}
		return list;
	}
	/**
	 * @Title: getVideoDTaskDao
	 * @Description: 获取操作dao
	 */
	private Dao<VideoDInfo, Integer> getVideoDTaskDao() {
		if (mVideoDTaskDao == null) {
			try {
				mVideoDTaskDao = DataBaseHelp.getHelper().getDao(
						VideoDInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mVideoDTaskDao;
	}
}
