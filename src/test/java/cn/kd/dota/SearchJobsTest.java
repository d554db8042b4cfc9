/*
 * Drives the two search screens: the full search with history, completions and paged results, and
 * the overlay that returns a picked key to its caller. Saved searches are seeded through
 * DBCommonHelp before a screen opens. Rows are read back by building each adapter row view and
 * reading one text view. The result list lives in the fragment placed in fl_content. Because it
 * appears only after the search finishes, each check polls with waitFor. Expected titles are
 * computed from the same JSON data file the server answers from, so the tests follow that file
 * rather than fixed numbers.
 */
package cn.kd.dota;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dratalin.bean.Search;
import cn.kd.dota.app.activity.ActivitySplitSearchKey;
import cn.kd.dota.app.activity.ActivityVideosSearch;
import cn.kd.dota.db.DBCommonHelp;
import cn.kerwin.common.view.ToastShow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends AppTestBase {

	/** The keys or titles the list shows, header rows left out. */
	static List<String> rows(ListView lv, int textId) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++)
			l.add(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString());
		return l;
	}

	/**
	 * Saves a search with the given time; the history list orders by this time, newest first.
	 */
	private static void search(String key, long time) {
		Search s = new Search();
		s.setKey(key);
		s.setSearch_time(time);
		DBCommonHelp.createOrUpdate(s);
	}

	/** The data file's titles holding the keyword, newest first. */
	private static List<String> titlesNewestFirst(String keyword) throws Exception {
		// The path is relative to the working directory the tests run in.
		JSONArray vs = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/api-data.json")), "UTF-8")).getJSONArray("videos");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < vs.length(); i++)
			if (vs.getJSONObject(i).getString("title").contains(keyword))
				l.add(vs.getJSONObject(i));
		// Sorting the "published" strings in reverse gives newest first because their "yyyy-MM-dd
		// HH:mm:ss" form sorts like time; a missing date becomes "" and sorts last.
		l.sort(Comparator.comparing((JSONObject v) -> v.optString("published")).reversed());
		List<String> t = new ArrayList<String>();
		for (JSONObject v : l)
			t.add(v.optString("title"));
		return t;
	}

	private ActivityVideosSearch openSearch() {
		ToastShow.INIT(app);
		return open(ActivityVideosSearch.class, null);
	}

	private static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.et_search_edit)).setText(text);
	}

	/**
	 * Null while there is no result fragment or its view is not made yet, which lets callers poll
	 * for it.
	 */
	static ListView resultList(ActivityVideosSearch a) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_videos);
	}

	/** The saved searches show newest first; the delete button removes one from the list and the database. */
	@Test
	public void historyIsShownAndDeleted() {
		search("影魔", 1000);
		search("帕吉", 2000);
		ActivityVideosSearch a = openSearch();
		ListView keys = (ListView) a.findViewById(R.id.lv_searches_remind);
		// Child 0 is a header, so more than two children means both saved keys are laid out; child
		// 2 is then the older key, "影魔".
		assertTrue(waitFor(() -> keys.getChildCount() > 2));
		assertEquals(List.of("帕吉", "影魔"), rows(keys, R.id.tv_key));
		keys.getChildAt(2).findViewById(R.id.iv_delete).performClick();
		assertEquals(List.of("帕吉"), rows(keys, R.id.tv_key));
		assertEquals(1, DBCommonHelp.getSearches().size());
		assertEquals("帕吉", DBCommonHelp.getSearches().get(0).getKey());
	}

	/** Typing offers completions; picking one with "newest" order lists the data file's matches in that order, page 2 on scrolling to the end. */
	@Test
	public void completedKeyInPublishedOrderLoadsAllPages() throws Exception {
		ActivityVideosSearch a = openSearch();
		ListView keys = (ListView) a.findViewById(R.id.lv_searches_remind);
		// The order radio button sits in the key list's header; the saved search checked below
		// shows it selected "published".
		keys.findViewById(R.id.rb_1).performClick();
		type(a, "解说");
		assertTrue(waitFor(() -> rows(keys, R.id.tv_key).contains("老周解说")));
		// The typed key itself is offered first, ahead of the server's completions.
		assertEquals("解说", rows(keys, R.id.tv_key).get(0));
		assertTrue(a.findViewById(R.id.et_search_edit).isFocused() && keys.isShown());
		// Position 1 is the first row after the header, the typed key "解说".
		keys.performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> resultList(a) != null && resultList(a).getAdapter().getCount() > 0));
		ListView lv = resultList(a);
		assertFalse(keys.isShown());
		List<String> all = titlesNewestFirst("解说");
		// 34 matches in the data: 20 on the first page and 14 on the second.
		assertEquals(34, all.size());
		assertEquals(all.subList(0, 20), rows(lv, R.id.tv_name));
		assertEquals("published", DBCommonHelp.getSearches().get(0).getOrderby());
		assertTrue(waitFor(() -> lv.getChildCount() > 0));
		// Selecting row 19, the last of page 1, makes the list ask for page 2.
		lv.setSelection(19);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 34));
		assertEquals(all, rows(lv, R.id.tv_name));
		// A tap on the edit box, a swipe that does not move, shows the key list again.
		swipe(a.findViewById(R.id.et_search_edit), 10, 10, 10, 10);
		assertTrue(keys.isShown());
	}

	/** A result that arrives while the screen is in the background is shown on coming back. */
	@Test
	public void resultArrivingInBackgroundShowsOnReturn() {
		search("影魔", 1000);
		ToastShow.INIT(app);
		ActivityController<ActivityVideosSearch> c = Robolectric.buildActivity(ActivityVideosSearch.class).setup();
		((ListView) c.get().findViewById(R.id.lv_searches_remind)).performItemClick(null, 1, 1);
		// The state is saved before the search answer arrives, so the result fragment is added
		// after onSaveInstanceState and must still appear once the screen resumes.
		c.pause().stop().saveInstanceState(new Bundle());
		assertTrue(waitFor(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.fl_content) != null));
		c.restart().resume();
		assertTrue(waitFor(() -> resultList(c.get()) != null && resultList(c.get()).getAdapter().getCount() > 0));
	}

	/** Results made anew (as on rotation) after two pages go on with the third. */
	@Test
	public void resultsPageOnAfterRecreate() {
		ToastShow.INIT(app);
		ActivityController<ActivityVideosSearch> c = Robolectric.buildActivity(ActivityVideosSearch.class).setup();
		type(c.get(), "dota");
		ListView keys = (ListView) c.get().findViewById(R.id.lv_searches_remind);
		assertTrue(waitFor(() -> rows(keys, R.id.tv_key).size() > 0));
		keys.performItemClick(null, 1, 1);
		// 20 rows is the first full page.
		assertTrue(waitFor(() -> resultList(c.get()) != null && resultList(c.get()).getCount() == 20));
		// The two counts go to the base helper that recreates the screen and pages on: 40 rows
		// after two pages of 20, and 47 once the third page has loaded.
		pageOnAcrossRecreate(c, 40, 47);
	}

	/** A history row or a typed key comes back as RESULT_OK "key"; an empty key is refused. */
	@Test
	public void splitSearchReturnsPickedOrTypedKey() {
		search("帕吉", 1000);
		ActivitySplitSearchKey a = open(ActivitySplitSearchKey.class, null);
		ListView keys = (ListView) a.findViewById(R.id.lv_searches_remind);
		assertEquals(List.of("帕吉"), rows(keys, R.id.tv_key));
		// This screen's history list is clicked at position 0, its first key.
		keys.performItemClick(null, 0, 0);
		assertReturned(a, "帕吉");

		ActivitySplitSearchKey b = open(ActivitySplitSearchKey.class, null);
		ListView bKeys = (ListView) b.findViewById(R.id.lv_searches_remind);
		search("影魔", 2000); // the overlay shown again lists the history saved since
		// Hiding and showing the edit row shows the overlay again, which reloads the history;
		// idleFor gives that reload time to finish.
		b.findViewById(R.id.ll_search_edit).setVisibility(View.GONE);
		b.findViewById(R.id.ll_search_edit).setVisibility(View.VISIBLE);
		idleFor(1000);
		assertEquals("影魔", ((TextView) bKeys.getChildAt(0).findViewById(R.id.tv_key)).getText().toString());
		b.findViewById(R.id.iv_search_confim).performClick();
		// Confirming an empty box sets an error on the edit box and leaves the screen open.
		assertEquals("关键字不能为空", ((EditText) b.findViewById(R.id.et_search_edit)).getError().toString());
		assertFalse(b.isFinishing());
		type(b, "影");
		// Waiting for the completion proves the typing was handled; the confirm still returns the
		// typed "影", not the completion.
		assertTrue(waitFor(() -> rows(bKeys, R.id.tv_key).contains("影魔")));
		b.findViewById(R.id.iv_search_confim).performClick();
		assertReturned(b, "影");
	}

	/** A search screen restored once shows, when restored again, the text typed in between. */
	@Test
	public void restoredTwiceKeepsLatestText() {
		ToastShow.INIT(app);
		for (Class<? extends Activity> k : List.of(ActivitySplitSearchKey.class, ActivityVideosSearch.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(k).setup();
			// The text is typed between two recreations, so the second restore must use the state
			// saved after typing, not the state restored the first time.
			c.recreate();
			type(c.get(), "影");
			c.recreate();
			assertEquals("影", ((EditText) c.get().findViewById(R.id.et_search_edit)).getText().toString());
		}
	}

	private static void assertReturned(Activity a, String key) {
		// A returned key means the screen is finishing with RESULT_OK and the key in the "key"
		// extra.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(key, shadowOf(a).getResultIntent().getStringExtra("key"));
	}
}
