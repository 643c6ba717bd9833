/*
 * Adds nothing to ListView; it only gives the layout a type of its own.
 */
package com.belvarel.NanshaYinXiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 编辑页的块列表
 */
public class DragListView extends ListView {

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
