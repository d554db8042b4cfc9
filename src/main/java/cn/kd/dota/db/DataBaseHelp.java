/*
 * An ORMLite-based SQLite open helper owns the app database stored at WorkInfo.getDatabasePath().
 * One shared instance is created lazily by either getHelper overload; the no-argument form takes
 * the context from WorkInfo.getContext() and is the one DBFavoriteUtil calls. The tables array
 * names each entity class: onCreate and onUpgrade create whichever of those tables are missing,
 * and dropTables removes them. Typed DAOs for four entities are cached in static fields after
 * their first lookup.
 */
package cn.kd.dota.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.download.VideoDInfo;
import cn.dratalin.bean.Cache;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.Favorite;
import cn.dratalin.bean.Follower;
import cn.dratalin.bean.History;
import cn.dratalin.bean.PlayList;
import cn.dratalin.bean.PlayListFavorites;
import cn.dratalin.bean.Search;
import cn.dratalin.bean.User;
import cn.dratalin.bean.Video;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DataBaseHelp extends OrmLiteSqliteOpenHelper {
	/**
	 * Whichever getHelper call runs first sets the Context the shared instance uses; both
	 * overloads are synchronized, so concurrent first calls still produce a single instance.
	 */
	private static DataBaseHelp helper = null;
	public static final String TAG = DataBaseHelp.class.getSimpleName();
	/**
	 * Raising this number makes Android call onUpgrade, with the stored version, the next time the
	 * database is opened.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Both onCreate and onUpgrade create tables from this array in this order, so a new entity
	 * needs an entry here to get a table.
	 */
	private static final Class<?>[] tables;

	static {
		tables = new Class<?>[] { 
				User.class, PlayList.class,PlayListFavorites.class, ErrorException.class, 
				History.class, Video.class,Favorite.class ,
				VideoDInfo.class,Search.class ,Follower.class , Cache.class };
	}

	public static synchronized DataBaseHelp getHelper(Context context) {
		if (helper == null) {
			helper = new DataBaseHelp(context);
		}
		return helper;
	}

	public static synchronized DataBaseHelp getHelper() {
		if (helper == null) {
			helper = new DataBaseHelp(WorkInfo.getContext());
		}
		return helper;
	}

	/**
	 * Calling this constructor directly produces a separate instance from the one shared by
	 * getHelper.
	 */
	public DataBaseHelp(Context context) {
		super(context, WorkInfo.getDatabasePath(), null,
				DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {

		try {
			// A failure is thrown on, so the creation is rolled back and runs again at the next open.
			for (Class<?> c : tables)
				TableUtils.createTableIfNotExists(connectionSource, c);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVer, int newVer) {

		// Databases older than version 5 lose the Video table and all its rows. The loop below
		// recreates it empty. createTableIfNotExists leaves existing tables unchanged, so only a
		// drop applies new columns. A failure there is thrown on, so the upgrade is rolled back
		// and runs again at the next open.
		if (oldVer < 5) {
			try {
				 // The true flag ignores errors from the drop itself, such as a missing table, and
				 // the catch keeps any other failure from stopping the table creation below.
				 TableUtils.dropTable(connectionSource, Video.class, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			for (Class<?> c : tables)
				TableUtils.createTableIfNotExists(connectionSource, c);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * Drops each listed table on its own so a failure on one does not stop the rest; it does not
	 * recreate them.
	 */
	public void dropTables() {
		for (Class<?> c : tables) {
			try {
				TableUtils.dropTable(getConnectionSource(), c, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * All instance
	 */
	private static Dao<User, String> mUsersDao;
	/**
	 * These caches are static, so they are shared by every instance; each is filled on its first
	 * successful getDao and stays null after a failure, so the next call retries.
	 */
	private static Dao<PlayList, String> mPlayListDao;
	/**
	 * This DAO is declared with User as its id type.
	 */
	private static Dao<PlayListFavorites, User> mPlayListFavoritesDao;
	private static Dao<ErrorException, Integer> mErrorDao;

	/*
	 * definition a interface to get
	 */
	public Dao<User, String> getUsersDao() {
		if (null == mUsersDao) {
			try {
				mUsersDao = getDao(User.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mUsersDao;
	}

	public Dao<PlayList, String> getPlayListDao() {
		if (null == mPlayListDao) {
			try {
				mPlayListDao = getDao(PlayList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mPlayListDao;
	}

	public Dao<PlayListFavorites, User> getPlayListFavoritesDao() {
		if (null == mPlayListFavoritesDao) {
			try {
				mPlayListFavoritesDao = getDao(PlayListFavorites.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mPlayListFavoritesDao;
	}

	public Dao<ErrorException, Integer> getErrorDao() {
		if (null == mErrorDao) {
			try {
				mErrorDao = getDao(ErrorException.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mErrorDao;
	}

}
