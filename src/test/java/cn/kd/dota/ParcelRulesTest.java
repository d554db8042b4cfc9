/*
 * Checks that request and bean objects survive an Android Parcel round trip. Each object is
 * written, rebuilt through its public static CREATOR, and compared with the original by the
 * address or params it would send, or by the fields the screens read. The shared copy helper also
 * checks that a reader consumes every byte its writer produced. It then writes the rebuilt object
 * again and demands byte-for-byte the same parcel, so a field that is written but never read, or
 * read in the wrong order, fails here.
 */
package cn.kd.dota;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dratalin.BaseSearchesResult;
import cn.dratalin.bean.Follower;
import cn.dratalin.bean.Search;
import cn.dratalin.bean.User;
import cn.dratalin.bean.Video;
import cn.dratalin.playlists.PlayListsVideos;
import cn.dratalin.searches.SearchesVideoByKeyword;
import cn.dratalin.users.UsersFriendshipFollowings;
import cn.dratalin.videos.VideosByUser;
import cn.dratalin.videos.VideosFavoriteByMe;
import cn.dratalin.videos.VideosFavoriteByUser;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ParcelRulesTest extends AppTestBase {

	@Test // the requests that the bundles carry come back from a parcel asking for the same address
	public void requestsSurviveParcel() throws Exception {
		// Every optional search field is set, so a field that the parcel code drops shows up as a
		// difference in the rebuilt address.
		SearchesVideoByKeyword k = new SearchesVideoByKeyword();
		k.setKeyword("影魔 dota");
		k.setCategory("游戏");
		k.setOrderby(SearchesVideoByKeyword.VIEW_COUNT);
		k.setPeriod("week");
		k.setPublic_type("partner");
		k.setPaid("p");
		k.setTimeless("tl");
		k.setTimemore("tm");
		k.setStreamtypes("hd2");
		k.setPage(3);
		k.setCount(7);
		// getURL folds all the request's fields into one string, so a single comparison covers
		// every field set above.
		assertEquals(k.getURL(), copy(k).getURL());
		VideosByUser u = new VideosByUser();
		u.setUser_id("100101");
		u.setPage(2);
		assertEquals(u.getURL(), copy(u).getURL());
		VideosFavoriteByUser f = new VideosFavoriteByUser();
		f.setUser_id("100301");
		f.setUser_name("集锦");
		f.setOrderby("published");
		f.setCount(10);
		assertEquals(f.getURL(), copy(f).getURL());
		// The user name is compared on the copy directly, besides the address comparison above.
		assertEquals("集锦", copy(f).getUser_name());
		VideosFavoriteByMe m = new VideosFavoriteByMe();
		m.setAccess_token("TOKEN100900");
		m.setPage(4);
		assertEquals(m.getURL(), copy(m).getURL());
		PlayListsVideos p = new PlayListsVideos();
		p.setPlaylist_id("3001");
		p.setPage(2);
		assertEquals(p.getURL(), copy(p).getURL());
		UsersFriendshipFollowings w = new UsersFriendshipFollowings();
		w.setUser_id("100900");
		w.setUser_name("tester");
		w.setPage(2);
		w.setCount(5);
		// This request is compared through getParams, the body string it sends, instead of an
		// address.
		assertEquals(w.getParams(), copy(w).getParams());
		assertEquals("tester", copy(w).getUser_name());
	}

	@Test // the beans that the bundles carry come back from a parcel whole, nested users and video lists included
	public void beansSurviveParcel() throws Exception {
		Search s = new Search();
		s.setKey("帕吉");
		s.setCategory("游戏");
		s.setOrderby("published");
		s.setSearch_time(1234567L);
		assertEquals("帕吉", copy(s).getKey());
		assertEquals(1234567L, copy(s).getSearch_time());
		User user = new User();
		// Built from a full JSON answer, so every user field has a value that the parcel must
		// carry.
		user.createFromJSON(new JSONObject("{\"id\":\"100101\",\"name\":\"老周\",\"link\":\"l\",\"avatar\":\"a\","
				+ "\"avatar_large\":\"al\",\"gender\":\"m\",\"description\":\"d\",\"videos_count\":1,\"playlists_count\":2,"
				+ "\"favorites_count\":3,\"followers_count\":4,\"following_count\":5,\"vv_count\":6,\"regist_time\":\"r\"}"));
		assertEquals("al", copy(user).getAvatar_large());
		Follower follower = new Follower();
		follower.setId("100101");
		follower.setFollower_time(42L);
		follower.setUser(user);
		assertEquals("老周", copy(follower).getUser().getName());
		assertEquals(42L, copy(follower).getFollower_time());
		// A two-video list whose videos each hold a nested user, so the copy must rebuild the list
		// and each video's user.
		JSONObject list = new JSONObject("{\"total\":41,\"page\":2,\"count\":2,\"videos\":[" + video("XM100001")
				+ "," + video("XM100002") + "]}");
		BaseSearchesResult r = new BaseSearchesResult();
		r.createFromJSON(list);
		BaseSearchesResult rc = copy(r);
		assertEquals(41, rc.getTotal());
		assertEquals(2, rc.getVideos().size());
		for (int i = 0; i < 2; i++)
			assertEquals(r.getVideos().get(i).getContent(), rc.getVideos().get(i).getContent());
		// A single video taken out of the list is copied alone, to show it carries its nested user
		// without the surrounding result.
		Video v = copy(r.getVideos().get(1));
		assertEquals(r.getVideos().get(1).getContent(), v.getContent());
		assertEquals("老周", v.getUser().getName());
	}

	/**
	 * Builds the JSON for one video with the given id, including an embedded author object.
	 */
	private static String video(String id) {
		return "{\"id\":\"" + id + "\",\"title\":\"t" + id + "\",\"link\":\"l\",\"thumbnail\":\"th\",\"bigThumbnail\":\"bt\","
				+ "\"duration\":\"612.40\",\"category\":\"游戏\",\"view_count\":1234,\"favorite_count\":12,\"comment_count\":3,"
				+ "\"published\":\"2013-06-01 20:15:00\",\"description\":\"d\",\"tags\":\"dota,比赛\","
				+ "\"user\":{\"id\":\"100101\",\"name\":\"老周\",\"link\":\"ul\"}}";
	}

	/** Written, read back through its CREATOR (all bytes consumed), and written again to the same bytes. */
	@SuppressWarnings("unchecked")
	private static <T extends Parcelable> T copy(T o) throws ReflectiveOperationException {
		// Two parcels: p holds the original's bytes and q the copy's bytes, so the two can be
		// compared with marshall.
		Parcel p = Parcel.obtain(), q = Parcel.obtain();
		o.writeToParcel(p, 0);
		p.setDataPosition(0);
		// CREATOR is looked up by reflection as a public static field; getField throws if a class
		// lacks one, which is why the helper declares ReflectiveOperationException.
		T c = ((Parcelable.Creator<T>) o.getClass().getField("CREATOR").get(null)).createFromParcel(p);
		// Position equal to size proves the reader consumed exactly what the writer wrote; a
		// reader that skipped a trailing field would stop short, and the class name labels the
		// failure.
		assertEquals(o.getClass().getSimpleName(), p.dataSize(), p.dataPosition());
		c.writeToParcel(q, 0);
		// Identical bytes on the second write mean the copy holds the same values in the same
		// order as the original.
		assertArrayEquals(o.getClass().getSimpleName(), p.marshall(), q.marshall());
		// Both parcels are recycled only after the comparisons; a failed assertion leaves them
		// unrecycled, which matters only to this test.
		p.recycle();
		q.recycle();
		return c;
	}
}
