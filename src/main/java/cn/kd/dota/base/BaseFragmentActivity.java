/*
 * Base for SherlockFragmentActivity screens that saves the launch extras and the static UserInfo
 * user and credentials with the instance state, puts them back in onCreate, and reports resume and
 * pause to the Umeng analytics agent. It differs from BaseActivity in also resetting mBundle when
 * the framework restores state.
 */
package cn.kd.dota.base;

import android.os.Bundle;

import cn.dratalin.UserInfo;
import cn.dratalin.bean.User;
import cn.dratalin.task.Logger;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends SherlockFragmentActivity {
	public static final String TAG = BaseFragmentActivity.class.getSimpleName();
	/**
	 * The intent extras at first launch, the saved state after recreation; everything in it is
	 * copied into each new saved state.
	 */
	protected Bundle mBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the intent has no extras; onSaveInstanceState skips the copy in that case.
		mBundle = getIntent().getExtras();
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
			// Reloads the static user and credentials from the keys added at the end of
			// onSaveInstanceState.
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
		// Added after super and the mBundle copy, so the live UserInfo values win over stale
		// copies.
		outState.putParcelable("user", UserInfo.user);
		outState.putString("access_token", UserInfo.ACCESS_TOKEN);
		outState.putString("client_id", UserInfo.CLIENT_ID);
		outState.putString("client_secret", UserInfo.CLIENT_SECRET);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.d(getClass().getSimpleName() + "  onRestoreInstanceState");
		// onRestoreInstanceState runs after onCreate with the same non-null state, so this repeats
		// the assignment onCreate made.
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume to the analytics agent; onPause sends the matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
