/*
 * A ScrollView that ignores touch events, so the user cannot scroll it and only code can.
 */
package com.belvarel.NanshaYinXiang.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 忽略触摸事件，不能由用户滚动
 * 
 */
public class CustomScrollView extends ScrollView {
	public CustomScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
