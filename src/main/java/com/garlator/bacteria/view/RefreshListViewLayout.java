/*
 * Adds load-more to the pull-to-refresh layout: after normal dispatch, an upward swipe that ends
 * while the ListView child shows its last row calls the listener, once until setLoading(false)
 * allows it again.
 */
package com.garlator.bacteria.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 下拉刷新、上拉到底部加载更多的列表容器（内含一个 ListView）
 */
public class RefreshListViewLayout extends SwipeRefreshLayout {

	/** 列表滚动到底部时加载下一页 */
	public interface OnLoadListener {
		void onLoad();
	}

	private final int touchSlop;
	private OnLoadListener onLoadListener;
	/**
	 * Set true when a load starts; the caller must clear it when the page arrives, or no later
	 * swipe loads.
	 */
	private boolean loading;
	private float downY;

	public RefreshListViewLayout(Context context) {
		this(context, null);
	}

	public RefreshListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = super.dispatchTouchEvent(event);
		// Only the distance from DOWN to UP counts: with a slop of 24 px, down at 800 and up at
		// 700 gives 100 > 24, an upward swipe.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& downY - event.getY() > touchSlop && atEnd()) {
			// 手指上推且列表已到底部
			if (!loading && onLoadListener != null) {
				setLoading(true);
				onLoadListener.onLoad();
			}
		}
		return handled;
	}

	private boolean atEnd() {
		// An empty list, or no ListView child at all, never counts as the end.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				ListView list = (ListView) getChildAt(i);
				return list.getCount() > 0
						&& list.getLastVisiblePosition() == list.getCount() - 1;
			}
		}
		return false;
	}
}
