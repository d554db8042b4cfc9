/*
 * Same state handling as BaseActivity but on a plain Activity: the launch extras and the UserInfo
 * user and credentials are saved with the instance state, restored in onCreate, and resume and
 * pause are reported to the Umeng analytics agent.
 */
package cn.kd.dota.base;

import android.app.Activity;
import android.os.Bundle;

import cn.dratalin.UserInfo;
import cn.dratalin.bean.User;
import cn.dratalin.task.Logger;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity2 extends Activity {
	public static final String TAG = BaseActivity2.class.getSimpleName();
	/**
	 * Holds the launch extras, or the saved state after recreation; onSaveInstanceState copies it
	 * forward so the extras survive repeated recreation.
	 */
	protected Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null for an intent without extras; the save path guards against that.
		mBundle = getIntent().getExtras();
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
			// Restores the static login fields from the keys that onSaveInstanceState adds after
			// calling super.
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
		// Added after the copy of mBundle, so current UserInfo values override the older ones it
		// carried.
		outState.putParcelable("user", UserInfo.user);
		outState.putString("access_token", UserInfo.ACCESS_TOKEN);
		outState.putString("client_id", UserInfo.CLIENT_ID);
		outState.putString("client_secret", UserInfo.CLIENT_SECRET);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Logging only; onCreate has already taken mBundle from this state.
		super.onRestoreInstanceState(savedInstanceState);
		Logger.d(getClass().getSimpleName() + "  onRestoreInstanceState");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
