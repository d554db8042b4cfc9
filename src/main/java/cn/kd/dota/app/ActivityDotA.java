/*
 * Shows the main video screen as four swipeable pages kept in step with four action-bar tabs:
 * latest videos, matches, commentators and highlights. onCreate checks for updates over Wi-Fi,
 * builds the tabs, prepares the commentator and highlights fragments, then calls
 * goNewVideosSearch, which creates the latest-videos fragment and installs a fresh
 * ColorPagerAdapter. The adapter reads the fragment fields when it is constructed, so both init
 * methods must run before goNewVideosSearch. The tabs list and the adapter's page list share one
 * index order, which lets onTabSelected and onPageSelected map tab to page and back.
 */
package cn.kd.dota.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import cn.kd.dota.R;
import cn.kd.dota.app.activity.ActivityVideosSearch;
import cn.kd.dota.app.dialog.ExitDialog;
import cn.kd.dota.app.fragment.Dota1JJFragment;
import cn.kd.dota.app.fragment.DotaJSFragment;
import cn.kd.dota.app.fragment.DotaVideoFragment;
import cn.dratalin.BaseSearches;
import cn.dratalin.UserInfo;
import cn.dratalin.bean.User;
import cn.dratalin.task.BaseSearchesAsyncTask;
import cn.dratalin.videos.VideosByUser;
import cn.dratalin.videos.VideosFavoriteByUser;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs must be added to tabs in the same order as the adapter adds pages, because index i in one
 * stands for index i in the other.
 */
public class ActivityDotA extends BaseActivityHome  implements TabListener {
	AlertDialog dialog;
	List<Tab> tabs = new ArrayList<Tab>();
	ViewPager vp;
	/**
	 * Filled by the init methods and by goNewVideosSearch and then read by the ColorPagerAdapter
	 * constructor; any field still null at that point becomes a null page.
	 */
	private Fragment fg_bisais, fg_jijing, fg_jieshuo, fg_videos;
	BaseSearchesAsyncTask searchesTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Shows the update prompt automatically, checks only on Wi-Fi, and then starts the check
		// for this activity.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(this);
		setContentView(R.layout.dota_activity_home);
		setTitle("DOTA视频");

		// full-screen touch mode
		getSlidingMenu().setTouchModeAbove(1);
		ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.box_actionbar_bg_bitmap));

		Tab tab = getSupportActionBar().newTab();

		vp = new ViewPager(this);
		// FragmentPagerAdapter tags its fragments with the container's id, so the pager needs a
		// fixed, non-zero id before an adapter is set.
		vp.setId("VP".hashCode());

		// Replaces the layout set just above, so the pager fills the whole content area.
		setContentView(vp);

		tab.setText("最新视频");
		tab.setTabListener(this);
		tabs.add(tab);

		ab.addTab(tab);

		tab = getSupportActionBar().newTab();
		tab.setText("比赛视频");
		tab.setTabListener(this);
		tabs.add(tab);
		ab.addTab(tab);

		tab = getSupportActionBar().newTab();
		tab.setText("DotA解说");
		tab.setTabListener(this);
		tabs.add(tab);
		ab.addTab(tab);

		tab = getSupportActionBar().newTab();
		tab.setText("DotA集锦");
		tab.setTabListener(this);
		tabs.add(tab);
		ab.addTab(tab);

		// Both fragments must exist before goNewVideosSearch builds the adapter, which adds them
		// as pages 2 and 3.
		initJieshuoFragment();
		initJijingFragment();

		VideosFavoriteByUser message = new VideosFavoriteByUser();
		message.setUser_id(UserInfo.dota_videos_id);
		goNewVideosSearch(message, "");

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs one second after creation and opens the left menu and then the secondary
				// menu, once each.
				getSlidingMenu().showMenu(true);
				getSlidingMenu().showSecondaryMenu(true);
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化集锦Fragment
	private void initJijingFragment() {
		// jijin holds the display names and jijin_id the matching user ids; entry i of one pairs
		// with entry i of the other, so jijin_id must be at least as long as jijin.
		String jijin[] = getResources().getStringArray(R.array.dota_jijin);
		String jijin_id[] = getResources().getStringArray(R.array.dota_jijin_id);

		VideosFavoriteByUser msgs[] = new VideosFavoriteByUser[jijin.length];

		for (int i = 0; i < jijin.length; i++) {
			msgs[i] = new VideosFavoriteByUser();
			msgs[i].setUser_id(jijin_id[i]);
		}

		String jijin_2[] = getResources().getStringArray(R.array.dota_jijin_2);
		String jijin_id_2[] = getResources().getStringArray(
				R.array.dota_jijin_id_2);

		VideosByUser msgs2[] = new VideosByUser[jijin_2.length];
		for (int i = 0; i < jijin_2.length; i++) {
			msgs2[i] = new VideosByUser();
			msgs2[i].setUser_id(jijin_id_2[i]);
		}

		// Joins the two name lists into one label list: with 3 names in jijin and 2 in jijin_2,
		// lunpan holds 5 labels, where the first 3 match messages and the last 2 match messages2.
		String lunpan[] = new String[jijin.length + jijin_2.length];
		System.arraycopy(jijin, 0, lunpan, 0, jijin.length);
		System.arraycopy(jijin_2, 0, lunpan, jijin.length, jijin_2.length);

		Bundle bundle = new Bundle();
		bundle.putStringArray("types", lunpan);
		bundle.putString("column_name", "DOTA集锦");
		bundle.putParcelableArray("messages", msgs);
		bundle.putParcelableArray("messages2", msgs2);
		fg_jijing = new Dota1JJFragment();
		fg_jijing.setArguments(bundle);

	}

	private void initJieshuoFragment() {
		String column[] = getResources().getStringArray(
				R.array.dota_jieshuo_column);
		String username[] = getResources().getStringArray(
				R.array.dota_jieshuo_user_name);
		String gender[] = getResources().getStringArray(
				R.array.dota_jieshuo_gender);
		String userid[] = getResources().getStringArray(
				R.array.dota_jieshuo_id);

		// One request per user id; the column, name and gender arrays are passed through
		// unchanged, so the fragment receives them in the same order.
		VideosByUser msgs[] = new VideosByUser[userid.length];

		for (int i = 0; i < userid.length; i++) {
			msgs[i] = new VideosByUser();
			msgs[i].setUser_id(userid[i]);
		}

		Bundle bundle = new Bundle();
		bundle.putStringArray("columns", column);
		bundle.putStringArray("names", username);
		bundle.putStringArray("genders", gender);
		bundle.putString("column_name", "DOTA解说");
		bundle.putParcelableArray("messages", msgs);

		fg_jieshuo = new DotaJSFragment();
		fg_jieshuo.setArguments(bundle);
	}
	
	//------------------ 优酷相关----------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added without an id, so onOptionsItemSelected recognises it by its title.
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
			// The home button opens or closes the sliding menu instead of going up.
			toggle();
			break;
		default:
			// Starts the search screen, but still passes the item to the superclass and returns
			// its result.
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
		// Tabs are matched by identity, so a tab that is not in the list leaves the pager where it
		// is.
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
	
	/**
	 * Each call builds a new latest-videos fragment from message and title and replaces the whole
	 * adapter, which also creates a new match fragment, then jumps back to page 0 and sets the
	 * page listener again. The user and type 10 are fixed for every call.
	 */
	public void goNewVideosSearch(BaseSearches message, String title) {
		User user = new User();
		user.setId("93032962");
		user.setName("示例用户");

		Bundle bundle = new Bundle();
		bundle.putSerializable("message", message);
		bundle.putString("title", title);
		bundle.putParcelable("user", user);
		bundle.putInt("type", 10);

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

				// Keeps the tab bar in step when the page is changed by swiping; selecting the tab
				// runs onTabSelected, which sets the pager to the page it is already on.
				getSupportActionBar().selectTab(tabs.get(position));
			}
		});
	}
	
    /**
     * Pages are fixed when the adapter is constructed: latest videos, matches, commentators and
     * highlights, in that order.
     */
    public class ColorPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public ColorPagerAdapter(FragmentManager fm) {
            super(fm);      
            mFragments.add(fg_videos);
            
            fg_bisais = new DotaVideoFragment();
    		
    		VideosFavoriteByUser message = new VideosFavoriteByUser();
    		message.setUser_id("329308486");

    		Bundle bundle = new Bundle();
    		// The match page gets type 11 and a fixed user id, with no user parcel, unlike the
    		// latest-videos page.
    		bundle.putString("title", "DOTA比賽");
    		bundle.putInt("type", 11);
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
    
    
    @Override
    public void onBackPressed() {
    	// Back never finishes the activity here; it only shows the exit dialog.
    	ExitDialog.show(this);
    }
}
