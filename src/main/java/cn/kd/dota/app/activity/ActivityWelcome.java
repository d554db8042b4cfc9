/*
 * Runs the splash screen: it sets up display metrics and toasts, starts the follower update
 * service, and writes first-run settings and a shortcut. It then loads the user's profile when a
 * token and network are present, or waits 1.5 seconds. Either way it ends by opening ActivityDotA,
 * closing itself and starting the download queue.
 */
package cn.kd.dota.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;

import cn.kd.dota.R;
import cn.kd.dota.app.ActivityDotA;
import cn.kd.dota.app.service.FollowerUpdateService;
import cn.kd.dota.base.BaseActivity2;
import cn.kd.dota.base.WorkInfo;
import cn.kd.dota.download.TaskQue;
import cn.kd.dota.util.NetState;
import cn.kd.dota.util.ShortcutUtil;
import cn.kerwin.common.view.ToastShow;
import cn.dratalin.JSONCreator;
import cn.dratalin.RequestPostMessage;
import cn.dratalin.UserInfo;
import cn.dratalin.bean.ErrorException;
import cn.dratalin.task.BasePostAsyncTask;
import cn.dratalin.users.UsersMyInfo;
import cn.dratalin.users.UsersMyInfoResult;

public class ActivityWelcome extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.box_activity_welcome);
		
		WorkInfo.setMetrics(getResources().getDisplayMetrics());
		ToastShow.INIT(this);
		
		startService(new Intent(this, FollowerUpdateService.class));
		
		// A stored version of 0 marks the first run, and writing the current version stops this
		// block from running again.
		if(WorkInfo.getInt("version") == 0) {
			WorkInfo.put("receive", true);
			WorkInfo.put("twenty", true);
			WorkInfo.put("version", this.getVersion());
			ShortcutUtil.createShortCut(ActivityWelcome.this, R.drawable.ic_launcher, R.string.app_name);
		}
		
		requestUserInfo();
	}

	/**
	 * Returns the package versionCode, or 1 if the lookup throws.
	 */
	public int getVersion() {
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			return pi.versionCode;
		} catch (Exception e) {
		}
		return 1;
	}
	
	private void requestUserInfo() {
		UsersMyInfo message = new UsersMyInfo();
		// With no usable token ("-1" or empty) or no network, the profile request is skipped and
		// the screen stays for 1500 ms.
		if (UserInfo.ACCESS_TOKEN.equals("-1")
				|| UserInfo.ACCESS_TOKEN.equals("") || NetState.checkNetState(this) == -1) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ActivityWelcome.this.finish();
					ActivityWelcome.this.startActivity(new Intent(ActivityWelcome.this, ActivityDotA.class));
					TaskQue.getQue(ActivityWelcome.this).down();
				}
			}, 1500);
		} else {
			new BasePostAsyncTask(mUsersMyInfoCallBack).execute(message);
		}
	}
	
	BasePostAsyncTask.CallBack mUsersMyInfoCallBack = new BasePostAsyncTask.CallBack() {

		@Override
		public void onResult(JSONCreator result) {
			// Both failure cases clear the cached user, so the app continues logged out.
			if (result == null) {
				UserInfo.user = null;
			} else if (result instanceof ErrorException) {
				UserInfo.user = null;
			} else {
				UsersMyInfoResult r = (UsersMyInfoResult) result;
				UserInfo.user = r.getUser();
			}

			// A zero delay posts the navigation to the main thread queue, so it runs after this
			// callback returns.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ActivityWelcome.this.finish();
					ActivityWelcome.this.startActivity(new Intent(ActivityWelcome.this, ActivityDotA.class));
					TaskQue.getQue(ActivityWelcome.this).down();
				}
			}, 0);

		}

		@Override
		public JSONCreator onCreate() {
			return new UsersMyInfoResult();
		}
	};

}
