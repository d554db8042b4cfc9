/*
 * Base for SherlockActivity screens that keeps the user and credential fields of UserInfo across
 * recreation and reports resume and pause to the Umeng analytics agent. State flows from
 * onSaveInstanceState back into onCreate, which copies it into the static UserInfo fields.
 */
package cn.kd.dota.base;

import android.os.Bundle;

import cn.dratalin.UserInfo;
import cn.dratalin.bean.User;
import cn.dratalin.task.Logger;

import com.actionbarsherlock.app.SherlockActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends SherlockActivity {
	public static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Starts as the launch intent's extras and is replaced by the saved state on recreation; its
	 * contents are copied into every later saved state.
	 */
	protected Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras can return null when the intent carries no extras, which is why
		// onSaveInstanceState checks mBundle before copying.
		mBundle = getIntent().getExtras();
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
			// Reads back the four keys written after super in onSaveInstanceState, overwriting
			// whatever the static fields held.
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
		// Written last, so these keys replace any same-named entries copied from mBundle or
		// written by super.
		outState.putParcelable("user", UserInfo.user);
		outState.putString("access_token", UserInfo.ACCESS_TOKEN);
		outState.putString("client_id", UserInfo.CLIENT_ID);
		outState.putString("client_secret", UserInfo.CLIENT_SECRET);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only logs; mBundle was already set from this state in onCreate.
		super.onRestoreInstanceState(savedInstanceState);
		Logger.d(getClass().getSimpleName() + "  onRestoreInstanceState");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume report is matched by the onPause report below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
