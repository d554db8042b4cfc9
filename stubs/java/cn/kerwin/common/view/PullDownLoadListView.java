/*
 * A small stand-in for the outside common-views library's PullDownLoadListView, written for this
 * project from its callers: a ListView that, scrolled to its end while the listener has more,
 * shows a loading footer and asks the listener for more; moreLoadFinish hides the footer.
 */
package cn.kerwin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullDownLoadListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnMoreLoadListener {
		void onMore();

		boolean hasMore();
	}

	private OnMoreLoadListener mListener;
	private final TextView mFooter;
	private boolean mLoading;
	// 已为这个条目数请求过更多，失败后等用户再次拖动才重试
	private int mRequestedAt = -1;

	public PullDownLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new TextView(context);
		mFooter.setText("正在加载...");
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 20, 0, 20);
		mFooter.setVisibility(GONE);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(mFooter, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(frame, null, false);
		setOnScrollListener(this);
	}

	public void setOnMoreLoadListener(OnMoreLoadListener listener) {
		mListener = listener;
	}

	public void moreLoadFinish() {
		mLoading = false;
		mFooter.setVisibility(GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			mRequestedAt = -1;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一行（页脚之前）可见即到底
		if (mListener != null && !mLoading && totalItemCount != mRequestedAt
				&& firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mListener.hasMore()) {
			mLoading = true;
			mRequestedAt = totalItemCount;
			mFooter.setVisibility(VISIBLE);
			mListener.onMore();
		}
	}
}
