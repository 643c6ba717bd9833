/*
 * Builds focusable popups as wide as the screen in two heights: full screen on a transparent
 * background, or as high as the content on a caller's background. Both go through getMenu, which
 * routes touches and keys to the listeners.
 */
package com.belvarel.NanshaYinXiang.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belvarel.NanshaYinXiang.R;

/**
 * 弹出框：可获得焦点的 PopupWindow，窗口外的触摸（ACTION_OUTSIDE）交给 touchListener，
 * 返回键、菜单键交给内容上的 keyListener
 */
public class PopupMenu {

	/**
	 * Fills the screen; the content draws its own mask and dialog.
	 */
	public static PopupWindow getFullMenu(View content,
			View.OnTouchListener touchListener, View.OnKeyListener keyListener) {
		return getMenu(content, LayoutParams.MATCH_PARENT, new ColorDrawable(Color.TRANSPARENT),
				touchListener, keyListener);
	}

	/**
	 * As wide as the screen and as high as the content, on the given background.
	 */
	public static PopupWindow getFitMenu(View content, Drawable background,
			View.OnTouchListener touchListener, View.OnKeyListener keyListener) {
		return getMenu(content, LayoutParams.WRAP_CONTENT, background, touchListener, keyListener);
	}

	private static PopupWindow getMenu(View content, int height, Drawable background,
			View.OnTouchListener touchListener, View.OnKeyListener keyListener) {
		// The final true makes the window focusable, so it receives key events such as back.
		PopupWindow pop = new PopupWindow(content, LayoutParams.MATCH_PARENT, height, true);
		pop.setBackgroundDrawable(background);
		pop.setOutsideTouchable(true);
		// The interceptor sees each touch to the window before the content does; a true return
		// keeps that touch from reaching the content.
		pop.setTouchInterceptor(touchListener);
		pop.setAnimationStyle(R.style.pop_anim_style);
		// Lets the content take the focus requested on attach even in touch mode, so its key
		// listener receives the keys.
		content.setFocusableInTouchMode(true);
		content.setOnKeyListener(keyListener);
		// A window shown in touch mode gives no view the focus, and keys go to the focused view.
		content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Focus is requested on every attach, so showing the same popup again still routes
				// keys to the content.
				v.requestFocus();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
		return pop;
	}
}
