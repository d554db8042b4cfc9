/*
 * Shows a tabbed personal page in the action bar, where each tab swaps one fragment into the
 * activity's content view. The tab listener and the fragments array share positions, so tabs must
 * be added in the array's order.
 */
package cn.kd.dota.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.kd.dota.app.fragment.FollowFragment;
import cn.kd.dota.app.fragment.FragmentDownloaded;
import cn.kd.dota.app.fragment.FragmentDownloading;
import cn.kd.dota.base.BaseFragmentActivity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

/**
 * 个人中心：我的订阅、正在缓存、已缓存三个标签，打开时在第一个。
 */
public class ActivityPersonHome extends BaseFragmentActivity implements TabListener {
	// Tab position i shows fragments[i].
	private Fragment[] fragments = { new FollowFragment(),
			new FragmentDownloading(), new FragmentDownloaded() };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title stays as the first tab's name, since selecting another tab does not change it.
		setTitle("我的订阅");
		ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, which shows its fragment.
		for (String name : new String[] { "我的订阅", "正在缓存", "已缓存" }) {
			ab.addTab(ab.newTab().setText(name).setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// replace first removes whatever fragment is in the content view. The array is built once
		// per activity, so the same instance comes back each time its tab is selected again.
		ft.replace(android.R.id.content, fragments[tab.getPosition()]);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
