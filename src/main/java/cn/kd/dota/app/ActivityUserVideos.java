package cn.kd.dota.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.kd.dota.app.fragment.UsersVideosFragment;
import cn.kd.dota.app.fragment.VideosUserFragment;
import cn.kd.dota.base.BaseFragmentActivity;
import cn.kd.dota.base.EventKey;
import cn.kd.dota.db.DBFavoriteUtil;
import cn.dratalin.bean.User;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频列表界面：显示传入的 message/result/title/user。type 为 "videos_user" 时是某个作者的视频，
 * 其余（如专辑视频）用通用列表。有作者时可关注 / 取消关注。
 */
public class ActivityUserVideos extends BaseFragmentActivity {
	private static final int MENU_FOLLOW = 1;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent extras are read, not mBundle: the saved state puts the login user under "user".
		Bundle extras = getIntent().getExtras();
		user = extras.getParcelable("user");
		setTitle(extras.getString("title"));

		if (savedInstanceState == null) {
			Fragment fragment = "videos_user".equals(extras.getString("type")) ? new VideosUserFragment()
					: new UsersVideosFragment();
			fragment.setArguments(extras);
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (user != null) {
			menu.add(0, MENU_FOLLOW, 0, followTitle()).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_FOLLOW:
			if (DBFavoriteUtil.getFollowerForUser(user) == null) {
				DBFavoriteUtil.createFollowOrUpdate(user);
				MobclickAgent.onEvent(this, EventKey.EVENT_USER_FOLLOW, user.getName());
			} else {
				DBFavoriteUtil.deleteFollowerByUser(user);
				MobclickAgent.onEvent(this, EventKey.EVENT_USER_UNFOLLOW, user.getName());
			}
			item.setTitle(followTitle());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// 按钮文字显示当前关注状态
	private String followTitle() {
		return DBFavoriteUtil.getFollowerForUser(user) == null ? "关注" : "取消关注";
	}
}
