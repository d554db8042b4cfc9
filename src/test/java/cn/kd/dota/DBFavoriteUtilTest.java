/*
 * Exercises the favourites and common database helpers against the real database the helper opens.
 * History is trimmed to the newest 50 entries, follows can be added twice and removed without
 * removing the user, a user's stored name survives a server update, and cached videos are grouped
 * by type. The last test leaves the file in a broken state, removes the block by hand, and then
 * checks that the next open still creates every table. The video and user builders fix the titles
 * and names at "T" plus the id and "U" plus the user id, and the assertions depend on those
 * values.
 */
package cn.kd.dota;

import cn.dratalin.bean.Cache;
import cn.dratalin.bean.Favorite;
import cn.dratalin.bean.History;
import cn.dratalin.bean.User;
import cn.dratalin.bean.Video;
import cn.dratalin.bean.VideoFavorites;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.db.DBCommonHelp;
import cn.kd.dota.db.DBFavoriteUtil;
import cn.kd.dota.db.DataBaseHelp;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DBFavoriteUtilTest extends AppTestBase {

	/** Watch history keeps the 50 most recently watched videos. */
	@Test
	public void historyKeepsFiftyNewest() throws Exception {
		// The 52 rows get look times 1000 to 1051, so H0 and H1 are the two oldest and are the
		// ones removed to keep 50.
		for (int i = 0; i < 52; i++) {
			History h = new History();
			h.setVideo_id("H" + i);
			h.setLast_look_time(1000 + i);
			assertTrue(DBFavoriteUtil.createOrUpdate(h));
		}
		assertEquals(50, DBFavoriteUtil.getAllHistorys().size());
		assertNull(DBFavoriteUtil.getHistoryByVideo(video("H0", "1")));
		assertNull(DBFavoriteUtil.getHistoryByVideo(video("H1", "1")));
		assertNotNull(DBFavoriteUtil.getHistoryByVideo(video("H2", "1")));
		assertNotNull(DBFavoriteUtil.getHistoryByVideo(video("H51", "1")));
	}

	/** Following saves the user; unfollowing by user or by the follower row removes it. */
	@Test
	public void followerCreateAndDelete() {
		assertTrue(DBFavoriteUtil.createFollowOrUpdate(user("100101", "老周")));
		// Following the same user a second time still returns true and adds no row, so the count
		// below is 2.
		assertTrue(DBFavoriteUtil.createFollowOrUpdate(user("100101", "老周")));
		assertTrue(DBFavoriteUtil.createFollowOrUpdate(user("100102", "阿青")));
		assertEquals(2, DBFavoriteUtil.queryForAllFollowers().size());
		// The lookup uses a user with an empty name, so the name "老周" can only come from the
		// stored follower's user.
		assertEquals("老周", DBFavoriteUtil.getFollowerForUser(user("100101", "")).getUser().getName());
		assertTrue(DBFavoriteUtil.deleteFollowerByUser(user("100101", "")));
		// The second delete finds no follower row and returns false.
		assertFalse(DBFavoriteUtil.deleteFollowerByUser(user("100101", "")));
		assertNull(DBFavoriteUtil.getFolloerForId("100101"));
		assertTrue(DBFavoriteUtil.deleteFollower(DBFavoriteUtil.queryForAllFollowers().get(0)));
		assertTrue(DBFavoriteUtil.queryForAllFollowers().isEmpty());
		// Unfollowing removes only the follower row; the user row stays in the common table.
		assertNotNull(DBCommonHelp.getUserForId("100102"));
	}

	/** A saved user keeps its stored name; videos and favourites are saved with their user and video. */
	@Test
	public void usersVideosAndFavourites() throws Exception {
		DBCommonHelp.creatOrUpdate(user("100101", "老周"));
		User fresh = new User();
		// The server copy brings a different name and a new avatar. The asserts below show the
		// avatar is taken and the stored name is kept.
		fresh.createFromJSON(new JSONObject().put("id", "100101").put("name", "Server").put("avatar_large", "a.png"));
		assertTrue(DBCommonHelp.creatOrUpdate(fresh));
		assertEquals("老周", DBCommonHelp.getUserForId("100101").getName());
		assertEquals("a.png", DBCommonHelp.getUserForId("100101").getAvatar_large());
		assertTrue(DBFavoriteUtil.createOrUpdate(new Favorite(video("XM1", "100201"))));
		Favorite f = DBFavoriteUtil.getFavoriteForId("XM1");
		assertEquals("TXM1", f.getVideo().getTitle());
		assertEquals("U100201", f.getVideo().getUser().getName());
		assertEquals("U100201", DBFavoriteUtil.queryVideo("XM1").getUser().getName());
		assertTrue(DBFavoriteUtil.delete(f));
		assertNull(DBFavoriteUtil.getFavoriteForId("XM1"));
		// Deleting the favourite leaves its video row in place.
		assertNotNull(DBFavoriteUtil.queryVideo("XM1"));
	}

	/** The home columns' cache: videos by type, replaced per type. */
	@Test
	public void cacheByType() throws Exception {
		assertTrue(DBFavoriteUtil.createOrUpdate(new Cache(video("XM1", "100101"), 10)));
		assertTrue(DBFavoriteUtil.createOrUpdate(new Cache(video("XM2", "100102"), 10)));
		// XM1 is cached again under type 11. The type-10 list still reads XM1 then XM2, so a
		// second type adds a row and does not move the first.
		assertTrue(DBFavoriteUtil.createOrUpdate(new Cache(video("XM1", "100101"), 11)));
		List<String> titles = new ArrayList<>();
		for (Video v : DBFavoriteUtil.queryVideosByHis(10))
			titles.add(v.getTitle() + "/" + v.getUser().getName());
		assertEquals(List.of("TXM1/U100101", "TXM2/U100102"), titles);
		assertTrue(DBFavoriteUtil.deleteVideosByType(10));
		assertTrue(DBFavoriteUtil.queryVideosByHis(10).isEmpty());
		// Clearing type 10 leaves type 11's copy of XM1 untouched.
		assertEquals("TXM1", DBFavoriteUtil.queryVideosByHis(11).get(0).getTitle());
	}

	/** A user's favourite videos are one row: its table is made, and the list is saved and read back. */
	@Test
	public void videoFavoritesRow() throws Exception {
		ConnectionSource cs = DataBaseHelp.getHelper(app).getConnectionSource();
		// The table is created here because the test does not rely on the helper having made it.
		TableUtils.createTableIfNotExists(cs, VideoFavorites.class);
		Dao<VideoFavorites, String> dao = DaoManager.createDao(cs, VideoFavorites.class);
		VideoFavorites row = new VideoFavorites();
		// The row's fields are written through field(), which reads VideoFavorites' declared
		// fields by name.
		field("id").set(row, "100101");
		field("user").set(row, user("100101", "老周"));
		field("videos").set(row, new ArrayList<>(List.of(video("XM1", "100201"), video("XM2", "100201"))));
		assertEquals(1, dao.create(row));
		// The list is read back from a fresh query by id. Its second element must keep both its
		// title and its nested user.
		List<?> videos = (List<?>) field("videos").get(dao.queryForId("100101"));
		assertEquals("TXM2/U100201", ((Video) videos.get(1)).getTitle() + "/" + ((Video) videos.get(1)).getUser().getName());
	}

	/** A table that can't be made fails the creation or upgrade, so the next open makes every table. */
	@Test
	public void failedCreationRunsAgain() throws Exception {
		// Version 0 sends the open through table creation, and version 4 sends it through the
		// upgrade.
		for (int version : new int[] { 0, 4 }) {
			app.deleteDatabase("help.box");
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(WorkInfo.getDatabasePath(), null);
			db.setVersion(version);
			db.execSQL("CREATE TABLE t (a)");
			// SQLite keeps tables and indexes in one namespace, so an index named favorite stops a
			// table of that name from being created, and the helper's open fails.
			db.execSQL("CREATE INDEX favorite ON t (a)");
			db.close();
			try {
				DataBaseHelp.getHelper(app).getWritableDatabase();
				fail("opened without the favourites table, from version " + version);
			} catch (RuntimeException expected) {
			}
			db = SQLiteDatabase.openDatabase(WorkInfo.getDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE);
			// With the blocking index gone, the next open must create the favourites table again.
			// This shows the failed attempt did not record the version as done.
			db.execSQL("DROP INDEX favorite");
			db.close();
			assertTrue(DBFavoriteUtil.createOrUpdate(new Favorite(video("XM1", "100201"))));
			// Closes the helper and clears the singletons, so the next version starts on a deleted
			// file with no cached helper.
			stopApp();
		}
	}

	private static Field field(String name) throws Exception {
		Field f = VideoFavorites.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static User user(String id, String name) {
		User u = new User();
		u.setId(id);
		u.setName(name);
		return u;
	}

	private static Video video(String id, String user) throws Exception {
		Video v = new Video();
		// The fixed "T" and "U" prefixes give the titles and names the asserts expect, such as
		// TXM1 and U100201.
		v.createFromJSON(new JSONObject().put("id", id).put("title", "T" + id).put("published", "2013-01-01 00:00:00")
				.put("user", new JSONObject().put("id", user).put("name", "U" + user)));
		return v;
	}
}
