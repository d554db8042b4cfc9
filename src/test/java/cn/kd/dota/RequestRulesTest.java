/*
 * Checks how API requests become addresses and POST bodies, how SearchUtil turns the server's
 * answers into results or ErrorException objects, and how the search screen reacts to errors. GET
 * requests are built with getURL and POST requests with getParams. SearchUtil.requestGetConnection
 * and requestPostConnection fill the result object passed in, or return an ErrorException in its
 * place when the server answers with an error. The last test drives the search screen through its
 * options menu. It switches UserInfo.CLIENT_ID and the client id of the request held by the result
 * fragment, so that first a search and then a single page fails and is retried.
 */
package cn.kd.dota;

import android.widget.EditText;
import android.widget.ListView;

import cn.dratalin.BaseSearchesResult;
import cn.dratalin.UserInfo;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.bean.User;
import cn.dratalin.comments.CommentsByVideo;
import cn.dratalin.searches.SearchesKeywordComplete;
import cn.dratalin.searches.SearchesVideoByKeyword;
import cn.dratalin.task.SearchUtil;
import cn.dratalin.users.UsersFriendshipFollowings;
import cn.dratalin.users.UsersShowBatch;
import cn.dratalin.users.UsersShowBatchResult;
import cn.dratalin.videos.VideosByRelated;
import cn.dratalin.videos.VideosShowBasicBatch;
import cn.kd.dota.app.activity.ActivityVideosSearch;
import cn.kd.dota.db.DBCommonHelp;
import cn.kerwin.common.view.ToastShow;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RequestRulesTest extends AppTestBase {

	/**
	 * Only the id is set, which is all the batch request joins into its user_ids parameter.
	 */
	private static User user(String id) {
		User u = new User();
		u.setId(id);
		return u;
	}

	/** GET addresses: declared fields in order, then page, count, client_id; UTF-8 encoding that the server reads; statics skipped. */
	@Test
	public void getUrlsKeepFieldOrderEncodeAndSkipStatics() {
		SearchesVideoByKeyword s = new SearchesVideoByKeyword();
		s.setKeyword("影魔 中路");
		s.setOrderby(SearchesVideoByKeyword.PUBLISHED);
		s.setPage(2);
		// The expected string pins the field order, the default values (count 20, period history,
		// paid 0), the keyword's UTF-8 percent encoding with the space sent as "+", and page,
		// count and client_id appended after a doubled "&".
		assertEquals("https://openapi.youku.com/v2/searches/video/by_keyword.json?&PUBLISHED=published&COMMENT=comment-count"
				+ "&FAVORITE=favorite-count&VIEW_COUNT=view-count&RELEVANCE=relevance&category=&period=history&public_type=all"
				+ "&orderby=published&paid=0&timeless=0&timemore=0&streamtypes=&keyword=%E5%BD%B1%E9%AD%94+%E4%B8%AD%E8%B7%AF&"
				+ "&page=2&count=20&client_id=YOUR_CLIENT_ID", s.getURL());
		// Page 1 is set before the real request so the parsed result can be checked against the
		// first video in the server data.
		s.setPage(1);
		BaseSearchesResult r = (BaseSearchesResult) SearchUtil.requestGetConnection(s, new BaseSearchesResult());
		assertEquals(1, r.getTotal());
		assertEquals("XM100001", r.getVideos().get(0).getId());

		SearchesKeywordComplete k = new SearchesKeywordComplete();
		k.setKeyword("影");
		// Each request class has its own parameter order; here client_id comes first and noextra=1
		// is always added.
		assertEquals("https://openapi.youku.com/v2/searches/keyword/complete.json?client_id=YOUR_CLIENT_ID&keyword=%E5%BD%B1&noextra=1", k.getURL());
		CommentsByVideo c = new CommentsByVideo();
		c.setVideo_id("XM100001");
		c.setPage(3);
		// This address carries no client_id, unlike the other requests.
		assertEquals("https://openapi.youku.com/v2/comments/by_video.json?video_id=XM100001&page=3&count=20", c.getURL());
		VideosByRelated rel = new VideosByRelated();
		rel.setVideo_id("XM100001");
		rel.setCount(20);
		assertEquals("https://openapi.youku.com/v2/videos/by_related.json?client_id=YOUR_CLIENT_ID&video_id=XM100001&count=20", rel.getURL());
		VideosShowBasicBatch b = new VideosShowBasicBatch();
		b.setVideo_ids("XM100001,XM100002");
		assertEquals("https://openapi.youku.com/v2/videos/show_basic_batch.json?client_id=YOUR_CLIENT_ID&video_ids=XM100001,XM100002", b.getURL());
	}

	/** POST bodies; an {"error"} answer becomes ErrorException (description as fallback), a non-JSON body null. */
	@Test
	public void postBodiesAndErrorAnswers() throws Exception {
		UsersShowBatch batch = new UsersShowBatch();
		batch.addUser(user("100101"));
		batch.addUser(user("100102"));
		// User ids are joined with commas in the order they were added, after client_id.
		assertEquals("client_id=YOUR_CLIENT_ID&user_ids=100101,100102", batch.getParams());
		UsersShowBatchResult users = (UsersShowBatchResult) SearchUtil.requestPostConnection(batch, new UsersShowBatchResult());
		assertEquals("100102", users.getUser().get(1).getId());
		UsersFriendshipFollowings f = new UsersFriendshipFollowings();
		f.setUser_id("100900");
		f.setPage(2);
		// With no token set, access_token is sent as -1; page and count follow user_id.
		assertEquals("client_id=YOUR_CLIENT_ID&access_token=-1&user_id=100900&page=2&count=20", f.getParams());
		// The cast relies on requestPostConnection returning an ErrorException instead of the
		// passed result when the server answers with an error; description_cn carries the message
		// shown to the user.
		assertEquals("access_token 无效，请重新登录",
				((ErrorException) SearchUtil.requestPostConnection(f, new UsersShowBatchResult())).getDescription_cn());

		SearchesVideoByKeyword s = new SearchesVideoByKeyword();
		s.setKeyword("dota");
		s.setClient_id("bad");
		// A bad client_id on a GET request yields an ErrorException in the same way.
		assertEquals("client_id 无效", ((ErrorException) SearchUtil.requestGetConnection(s, new BaseSearchesResult())).getDescription_cn());
		// The lambda works as a request because the request type exposes only the address; the
		// image address returns a body that is not JSON, which yields null instead of a result.
		assertNull(SearchUtil.requestGetConnection(() -> "https://openapi.youku.com/img/v/XM100001.png", new BaseSearchesResult()));
		ErrorException e = new ErrorException();
		// The JSON has no description_cn, so getDescription_cn falls back to description.
		e.createFromJSON(new JSONObject("{\"code\":1,\"description\":\"Invalid\"}"));
		assertEquals("Invalid", e.getDescription_cn());
	}

	/**
	 * Types the key, builds the options menu into a fresh MenuBuilder, and selects item 0, which
	 * is the search action.
	 */
	private static void searchFromMenu(ActivityVideosSearch a, String key) {
		((EditText) a.findViewById(R.id.et_search_edit)).setText(key);
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.getItem(0));
	}

	private static boolean toastIs(String text) {
		// Compares only the most recent toast, so earlier toasts in the test cannot satisfy a
		// later check.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The search screen ignores an empty key, toasts a failed search, and after a failed page toasts description_cn and retries that page. */
	@Test
	public void searchScreenRefusesEmptyKeyAndToastsErrors() {
		ToastShow.INIT(app);
		// A bad client id makes the server refuse the whole first search.
		UserInfo.CLIENT_ID = "bad";
		ActivityVideosSearch a = open(ActivityVideosSearch.class, null);
		searchFromMenu(a, "");
		// An empty key neither opens a dialog nor saves a search to the database.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(DBCommonHelp.getSearches().isEmpty());
		searchFromMenu(a, "影魔");
		assertTrue(waitFor(() -> toastIs("获取视频数据失败")));
		// A failed first search leaves no result fragment view, so resultList is null.
		assertNull(SearchJobsTest.resultList(a));

		UserInfo.CLIENT_ID = "YOUR_CLIENT_ID";
		// With a good client id the same screen now loads a first page of 20 rows.
		searchFromMenu(a, "解说");
		assertTrue(waitFor(() -> SearchJobsTest.resultList(a) != null && SearchJobsTest.resultList(a).getAdapter().getCount() == 20));
		ListView lv = SearchJobsTest.resultList(a);
		// The request that the result fragment received as its "message" argument is the one it
		// pages with, so the test changes its client_id to fail only the next page.
		SearchesVideoByKeyword sent = (SearchesVideoByKeyword) a.getSupportFragmentManager().findFragmentById(R.id.fl_content)
				.getArguments().getParcelable("message");
		sent.setClient_id("bad");
		// Selecting the last row of the first page triggers the load of page 2, which fails with
		// the bad client id.
		lv.setSelection(19);
		assertTrue(waitFor(() -> toastIs("client_id 无效")));
		// The failed page adds no rows.
		assertEquals(20, lv.getAdapter().getCount());
		sent.setClient_id("YOUR_CLIENT_ID");
		// requestLayout on every poll makes the list check its scroll position again, so the
		// failed page is asked for again; 34 rows is every match, 20 plus 14.
		assertTrue(waitFor(() -> {
			lv.requestLayout();
			return lv.getAdapter().getCount() == 34;
		}));
	}
}
