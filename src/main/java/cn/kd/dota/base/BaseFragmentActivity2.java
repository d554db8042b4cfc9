/*
 * Base for support-library FragmentActivity screens with the same state handling as
 * BaseFragmentActivity, without the Sherlock action bar. Launch extras and the static UserInfo
 * user and credentials are written into each saved state, read back in onCreate, and resume and
 * pause are reported to the Umeng analytics agent.
 */
package cn.kd.dota.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.dratalin.UserInfo;
import cn.dratalin.bean.User;
import cn.dratalin.task.Logger;

import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity2 extends FragmentActivity {
	public static final String TAG = BaseFragmentActivity2.class.getSimpleName();
	/**
	 * Intent extras or, after recreation, the saved state; copied whole into each saved state so
	 * values carry across repeated restarts.
	 */
	protected Bundle mBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras returns null when the intent has no extras, so mBundle may be null until a
		// saved state is restored.
		mBundle = getIntent().getExtras();
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
			// Copies the saved login fields back into the static UserInfo fields before subclasses
			// run.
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
		// These writes follow super and the mBundle copy, so they replace any older values under
		// the same keys.
		outState.putParcelable("user", UserInfo.user);
		outState.putString("access_token", UserInfo.ACCESS_TOKEN);
		outState.putString("client_id", UserInfo.CLIENT_ID);
		outState.putString("client_secret", UserInfo.CLIENT_SECRET);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.d(getClass().getSimpleName() + "  onRestoreInstanceState");
		// Sets mBundle to the bundle onCreate already assigned; the null check matches the one
		// there.
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume report is paired with the pause report in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
