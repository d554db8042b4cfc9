package cn.kd.dota.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.kd.dota.app.activity.ActivityDownload;
import cn.kd.dota.app.activity.Oauth2Activity;
import cn.kd.dota.app.activity.SystemSettingActivity;
import cn.kd.dota.app.fragment.FollowFragment;
import cn.kd.dota.base.BaseSlidingFragmentActivity;
import cn.kd.dota.base.EventKey;
import cn.dratalin.BaseSearches;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页基类：左侧导航菜单（打开各个界面），右侧菜单为关注列表（FollowFragment）。
 */
public class BaseActivityHome extends BaseSlidingFragmentActivity {
	// Names and screens are paired by index.
	private static final String[] MENU_NAMES = { "DotA视频", "DotA2视频", "我的订阅",
			"离线缓存", "贴吧", "设置", "登录优酷账号" };
	private static final Class<?>[] MENU_CLASSES = { ActivityDotA.class,
			ActivityDotA2.class, ActivityPersonHome.class,
			ActivityDownload.class, ActivityNews.class,
			SystemSettingActivity.class, Oauth2Activity.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 左侧导航菜单
		ListView lv_menu = new ListView(this);
		lv_menu.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, MENU_NAMES));
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getSlidingMenu().showContent();
				if (MENU_CLASSES[position] == ActivityNews.class) {
					MobclickAgent.onEvent(BaseActivityHome.this,
							EventKey.EVENT_TIEBA, MENU_NAMES[position]);
				}
				// The current screen is only uncovered, not opened again.
				if (MENU_CLASSES[position] != BaseActivityHome.this.getClass()) {
					startActivity(new Intent(BaseActivityHome.this,
							MENU_CLASSES[position]));
				}
			}
		});
		setBehindContentView(lv_menu);

		// 右侧关注菜单; the id is fixed like the home pager's so a restored FollowFragment finds it.
		FrameLayout fl_follow = new FrameLayout(this);
		fl_follow.setId("FOLLOW".hashCode());
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		getSlidingMenu().setSecondaryMenu(fl_follow);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(fl_follow.getId(), new FollowFragment()).commit();
		}
	}

	/**
	 * 栏目搜索入口，由需要在首页切换视频栏目的子类实现。
	 */
	public void goToSearch(BaseSearches message, String title) {
	}
}
