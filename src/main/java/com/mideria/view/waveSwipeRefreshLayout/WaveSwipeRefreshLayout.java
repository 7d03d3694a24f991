/*
 * A SwipeRefreshLayout subclass that only forwards the two constructors; the one taking an
 * AttributeSet is the one layout inflation calls.
 */
package com.mideria.view.waveSwipeRefreshLayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新的容器
 */
public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {

	public WaveSwipeRefreshLayout(Context context) {
		super(context);
	}

	public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
