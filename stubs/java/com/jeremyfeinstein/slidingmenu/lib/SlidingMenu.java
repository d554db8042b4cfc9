/*
 * A small stand-in for the outside sliding-menu library's SlidingMenu, written for this project
 * from its callers: the activity content with a left menu and a right (secondary) menu laid over
 * it, shown and hidden by changing their visibility, by the calls or by a sideways drag (from the
 * screen's edge in touch mode 0, from anywhere in mode 1).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;

	private final FrameLayout mContent, mMenu, mSecondary;
	private int mTouchModeAbove;
	private float mDownX, mDownY;
	private boolean mDragged;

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

	/**
	 * Here any mode other than 1 allows only edge drags, so mode 2 still lets an edge drag open a
	 * menu; in the library, mode 2 (TOUCHMODE_NONE) turns dragging off.
	 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/**
	 * The animate flag is ignored here. The menu is laid over the content, whereas the library
	 * slides the content aside.
	 */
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

	// 菜单打开时点在菜单外的内容边上，收起菜单；横向拖动开关菜单
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View shown = isMenuShowing() ? mMenu : isSecondaryMenuShowing() ? mSecondary : null;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragged = false;
			if (shown != null && (ev.getX() < shown.getLeft() || ev.getX() > shown.getRight())) {
				showContent();
				return true;
			}
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && drag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			drag(ev);
		}
		return true;
	}

	/**
	 * 向右拖开左菜单或收起右菜单，向左拖开右菜单（已设置时）或收起左菜单。
	 * 竖向或很短的移动留给内容；模式0只认从屏幕边缘开始的拖动，模式1任何位置都可以
	 */
	private boolean drag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mDragged || Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
				|| Math.abs(dx) < Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		boolean right = dx > 0;
		int margin = (int) (48 * getResources().getDisplayMetrics().density);
		if (isMenuShowing() || isSecondaryMenuShowing()) {
			if (right != isSecondaryMenuShowing()) {
				return false;
			}
			showContent();
		} else if ((mTouchModeAbove == 1 || (right ? mDownX < margin : mDownX > getWidth() - margin))
				&& (right ? mMenu : mSecondary).getChildCount() > 0) {
			if (right) {
				showMenu(true);
			} else {
				showSecondaryMenu(true);
			}
		} else {
			return false;
		}
		mDragged = true;
		return true;
	}
}
