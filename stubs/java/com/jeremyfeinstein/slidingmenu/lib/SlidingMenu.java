/*
 * A small stand-in for the outside sliding-menu library's SlidingMenu, written for this project
 * from its callers: the activity content with a left menu and a right (secondary) menu laid over
 * it, shown and hidden by changing their visibility.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;

	private final FrameLayout mContent, mMenu, mSecondary;
	private int mTouchModeAbove;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent);
		// 菜单盖在内容上，留出60dp的内容边
		int offset = (int) (60 * getResources().getDisplayMetrics().density);
		mMenu = panel(Gravity.LEFT, 0, offset);
		mSecondary = panel(Gravity.RIGHT, offset, 0);
	}

	private FrameLayout panel(int gravity, int leftMargin, int rightMargin) {
		FrameLayout panel = new FrameLayout(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity);
		lp.leftMargin = leftMargin;
		lp.rightMargin = rightMargin;
		panel.setBackgroundColor(Color.WHITE);
		panel.setClickable(true);
		panel.setVisibility(GONE);
		addView(panel, lp);
		return panel;
	}

	private static void set(FrameLayout frame, View v) {
		frame.removeAllViews();
		frame.addView(v);
	}

	public void setContent(View v) {
		set(mContent, v);
	}

	public void setMenu(View v) {
		set(mMenu, v);
	}

	public void setSecondaryMenu(View v) {
		set(mSecondary, v);
	}

	/** 左、右菜单各自在设置后才有 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void showMenu(boolean animate) {
		mSecondary.setVisibility(GONE);
		mMenu.setVisibility(VISIBLE);
	}

	public void showSecondaryMenu(boolean animate) {
		mMenu.setVisibility(GONE);
		mSecondary.setVisibility(VISIBLE);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mMenu.setVisibility(GONE);
		mSecondary.setVisibility(GONE);
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (isMenuShowing() || isSecondaryMenuShowing()) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return mSecondary.getVisibility() == VISIBLE;
	}

	// 菜单打开时点在菜单外的内容边上，收起菜单
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View shown = isMenuShowing() ? mMenu : isSecondaryMenuShowing() ? mSecondary : null;
		if (shown != null && ev.getAction() == MotionEvent.ACTION_DOWN
				&& (ev.getX() < shown.getLeft() || ev.getX() > shown.getRight())) {
			showContent();
			return true;
		}
		return false;
	}
}
