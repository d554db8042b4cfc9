/*
 * A small stand-in for the outside sliding-menu library's SlidingFragmentActivity, written for
 * this project from its callers: a SherlockFragmentActivity whose content view is held by a
 * SlidingMenu together with the behind (left) menu and the secondary (right) menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	// 内容放进SlidingMenu，再次设置时只换内容，菜单保留
	@Override
	public void setContentView(View v) {
		getSlidingMenu().setContent(v);
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	/**
	 * The library throws in onPostCreate if this was never called in onCreate; this stub never
	 * requires it.
	 */
	public void setBehindContentView(View v) {
		getSlidingMenu().setMenu(v);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
