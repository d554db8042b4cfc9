/*
 * Base for SlidingFragmentActivity screens that carries the launch extras and the static UserInfo
 * user and credentials through saved instance state and reports resume and pause to the Umeng
 * analytics agent. Unlike the other base classes it defines no TAG constant.
 */
package cn.kd.dota.base;

import android.os.Bundle;

import cn.dratalin.UserInfo;
import cn.dratalin.bean.User;
import cn.dratalin.task.Logger;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {
	/**
	 * Launch extras first, replaced by the saved state after recreation; copied into each new
	 * saved state.
	 */
	protected Bundle mBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Can be null for an intent without extras; the save path checks before copying.
		mBundle = getIntent().getExtras();
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
			// Puts the saved user and credentials back into the static UserInfo fields from the
			// keys written after super.
			UserInfo.user = (User) savedInstanceState.getParcelable("user");
			UserInfo.ACCESS_TOKEN = savedInstanceState.getString("access_token");
			UserInfo.CLIENT_ID = savedInstanceState.getString("client_id");
			UserInfo.CLIENT_SECRET = savedInstanceState.getString("client_secret");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.d(getClass().getSimpleName() + "  onSaveInstanceState");
		if (mBundle != null) {
			outState.putAll(mBundle);
		}
		// super writes after the copy, so its fresh view and fragment state replaces any older
		// state that mBundle holds after a restore.
		super.onSaveInstanceState(outState);
		// Written after the copy and super, so current UserInfo values replace stale entries under
		// these keys.
		outState.putParcelable("user", UserInfo.user);
		outState.putString("access_token", UserInfo.ACCESS_TOKEN);
		outState.putString("client_id", UserInfo.CLIENT_ID);
		outState.putString("client_secret", UserInfo.CLIENT_SECRET);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.d(getClass().getSimpleName() + "  onRestoreInstanceState");
		// Repeats the assignment onCreate made from the same non-null state.
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Matched by MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
