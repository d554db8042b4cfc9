/*
 * Shows the DotA2 video screen as four swipeable pages kept in step with four action-bar tabs:
 * latest videos, matches, commentators and highlights. onCreate builds the tabs, prepares the
 * commentator and highlights fragments, and then calls goToSearch, which creates the latest-videos
 * fragment and installs a fresh ColorPagerAdapter that collects all four fragments. Because the
 * adapter reads the fragment fields when it is constructed, the init methods must run first. Tab
 * index and page index use the same order, so each side can select the other.
 */
package cn.kd.dota.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import cn.kd.dota.R;
import cn.kd.dota.app.activity.ActivityVideosSearch;
import cn.kd.dota.app.fragment.Dota2JJFragment;
import cn.kd.dota.app.fragment.DotaJSFragment;
import cn.kd.dota.app.fragment.DotaVideoFragment;
import cn.dratalin.BaseSearches;
import cn.dratalin.UserInfo;
import cn.dratalin.task.BaseSearchesAsyncTask;
import cn.dratalin.videos.VideosByUser;
import cn.dratalin.videos.VideosFavoriteByUser;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityDotA2 extends BaseActivityHome implements TabListener {
	AlertDialog dialog;
	List<Tab> tabs = new ArrayList<Tab>();
	ViewPager vp;
	/**
	 * Set by the init methods and goToSearch and read once by each new ColorPagerAdapter; a field
	 * left null there becomes a null page.
	 */
	private Fragment fg_bisais, fg_jijing, fg_jieshuo, fg_videos;

	BaseSearchesAsyncTask searchesTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dota_activity_home);
		setTitle("DOTA2视频");

		// full-screen touch mode
		getSlidingMenu().setTouchModeAbove(1);
		ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.box_actionbar_bg_bitmap));

		Tab tab = getSupportActionBar().newTab();

		vp = new ViewPager(this);
		// FragmentPagerAdapter names its fragments by the container id, so the pager needs a fixed
		// non-zero id before setAdapter.
		vp.setId("VP".hashCode());

		// The pager replaces the layout set above as the whole content view.
		setContentView(vp);

		tab.setText("最新视频");
		tab.setTabListener(this);
		tabs.add(tab);
		// Tabs are added in page order, so tab i selects page i.
		ab.addTab(tab);

		tab = getSupportActionBar().newTab();
		tab.setText("比赛视频");
		tab.setTabListener(this);
		tabs.add(tab);
		ab.addTab(tab);

		tab = getSupportActionBar().newTab();
		tab.setText("DotA2解说");
		tab.setTabListener(this);
		tabs.add(tab);
		ab.addTab(tab);

		tab = getSupportActionBar().newTab();
		tab.setText("DotA2集锦");
		tab.setTabListener(this);
		tabs.add(tab);
		ab.addTab(tab);


		// Must come before goToSearch, whose adapter adds fg_jieshuo and fg_jijing as pages 2 and
		// 3.
		initJieshuoFragment();
		initJijingFragment();

		VideosFavoriteByUser message = new VideosFavoriteByUser();
		message.setUser_id(UserInfo.dota2_videos_id);
		goToSearch(message, "");
	}

	private void initJijingFragment() {
		// Unlike the commentator fragment, this one gets no arguments.
		fg_jijing = new Dota2JJFragment();
	}

	private void initJieshuoFragment() {
		String column[] = getResources().getStringArray(
				R.array.dota2_jieshuo_column);
		String username[] = getResources().getStringArray(
				R.array.dota2_jieshuo_user_name);
		String gender[] = getResources().getStringArray(
				R.array.dota2_jieshuo_gender);
		String userid[] = getResources().getStringArray(
				R.array.dota2_jieshuo_id);

		// One request per id in dota2_jieshuo_id; the columns, names and genders arrays are passed
		// alongside in the same order.
		VideosByUser msgs[] = new VideosByUser[userid.length];

		for (int i = 0; i < userid.length; i++) {
			msgs[i] = new VideosByUser();
			msgs[i].setUser_id(userid[i]);
		}

		Bundle bundle = new Bundle();
		bundle.putStringArray("columns", column);
		bundle.putStringArray("names", username);
		bundle.putStringArray("genders", gender);
		bundle.putString("column_name", "DOTA2解说");
		bundle.putParcelableArray("messages", msgs);

		fg_jieshuo = new DotaJSFragment();
		fg_jieshuo.setArguments(bundle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add("Search"); // 添加一个名为Search的菜单项（MenuItem）
		item.setIcon(R.drawable.action_search); // 为该菜单设置图标
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean flag = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button opens or closes the sliding menu.
			toggle();
			break;
		default:
			// The search item has no id and is matched by title; the superclass still handles it
			// and its result is returned.
			if (item.getTitle().equals("Search")) {
				startActivity(new Intent(this, ActivityVideosSearch.class));
			}
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// Maps the tab to its page by identity; a tab not found in the list changes nothing.
		for (int i = 0; i < tabs.size(); i++) {
			if (tab == tabs.get(i)) {
				vp.setCurrentItem(i);
				break;
			}
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	// ------------------ 优酷相关----------------------------
	@Override
	public void goToSearch(BaseSearches message, String title) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("message", message);
		bundle.putString("title", title);

		bundle.putInt("type", 20);

		fg_videos = new DotaVideoFragment();
		fg_videos.setArguments(bundle);

		vp.setAdapter(new ColorPagerAdapter(getSupportFragmentManager()));
		vp.setCurrentItem(0);

		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				System.out.println(position + "--------------" + position);
				// full-screen touch mode on the first page, margin elsewhere
				switch (position) {
				case 0:
					getSlidingMenu().setTouchModeAbove(1);
					break;
				default:
					getSlidingMenu().setTouchModeAbove(0);
					break;
				}

				// Selecting the tab calls onTabSelected, which asks the pager for the page it is
				// already showing, so the two stay in step.
				getSupportActionBar().selectTab(tabs.get(position));
			}
		});
	}

	public class ColorPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		/**
		 * Builds the page list in tab order: latest videos, matches, commentators, highlights.
		 */
		public ColorPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(fg_videos);

			fg_bisais = new DotaVideoFragment();

			VideosFavoriteByUser message = new VideosFavoriteByUser();
			message.setUser_id("329315938");

			Bundle bundle = new Bundle();
			bundle.putString("title", "DOTA比賽");
			// The match page uses type 21 and its own fixed user id.
			bundle.putInt("type", 21);
			bundle.putSerializable("message", message);
			fg_bisais.setArguments(bundle);

			mFragments.add(fg_bisais);
			mFragments.add(fg_jieshuo);
			mFragments.add(fg_jijing);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}
}
