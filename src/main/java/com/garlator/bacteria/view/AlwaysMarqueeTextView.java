/*
 * Single-line text view that keeps its marquee scrolling.
 */
package com.garlator.bacteria.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一行跑马灯文字：不需要获得焦点也一直滚动
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * Reporting focus at all times makes the marquee run without real focus, and the -1 limit
	 * above repeats it without end.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
