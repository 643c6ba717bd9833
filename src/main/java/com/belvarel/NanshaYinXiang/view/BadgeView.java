/*
 * A red, rounded count badge that starts hidden and is toggled by show and hide; setBadgePosition
 * moves it to another corner of its target.
 */
package com.belvarel.NanshaYinXiang.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标：构造时把目标控件包进一个 FrameLayout（占目标原来的位置和布局参数），角标叠在目标之上
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		// Sizes below are given in dp and converted to pixels; for example, the 10 dp radius is 30
		// px at density 3.
		float dp = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(10 * dp);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setMinWidth((int) (20 * dp));
		setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
		setVisibility(View.GONE);

		// The target must already have a parent ViewGroup. The frame takes its index and layout
		// params, so siblings keep their order and the frame occupies the target's old slot.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		FrameLayout frame = new FrameLayout(context);
		parent.removeViewAt(index);
		parent.addView(frame, index, target.getLayoutParams());
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * 1 top left, 2 top right, 3 bottom left, 4 bottom right of the target.
	 */
	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		// Positions above 2 go to the bottom and even ones to the right, so 3 gives bottom|left
		// and 4 gives bottom|right. Other values fall into the same scheme; for example, 0 gives
		// top|right.
		params.gravity = (position > 2 ? Gravity.BOTTOM : Gravity.TOP)
				| (position % 2 == 0 ? Gravity.RIGHT : Gravity.LEFT);
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
