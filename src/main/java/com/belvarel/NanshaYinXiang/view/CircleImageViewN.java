/*
 * Reads the border width and color from the layout attributes and passes them to setBorder; the
 * width defaults to 0, meaning no ring, and the color defaults to white.
 */
package com.belvarel.NanshaYinXiang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.belvarel.NanshaYinXiang.R;

/**
 * 圆形头像，边框宽度和颜色取自布局属性 border_width、border_color
 */
public class CircleImageViewN extends CircleImageView {

	public CircleImageViewN(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageViewN);
		setBorder(a.getDimension(R.styleable.CircleImageViewN_border_width, 0),
				a.getColor(R.styleable.CircleImageViewN_border_color, Color.WHITE));
		// Returns the TypedArray for reuse once both values have been read.
		a.recycle();
	}
}
