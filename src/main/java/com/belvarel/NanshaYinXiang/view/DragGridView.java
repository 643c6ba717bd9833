/*
 * A long press on a non-null cell arms a drag: dispatchTouchEvent posts a delayed runnable that
 * calls startDrag, and moving past the touch slop or ending the touch cancels it. While dragging,
 * every event goes to onDrag, which moves the item under the finger through the adapter and keeps
 * that cell hidden. dispatchDraw paints the lifted picture under the finger.
 */
package com.belvarel.NanshaYinXiang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.belvarel.NanshaYinXiang.adapter.DragGridBaseAdapter;

/**
 * 可拖拽交换的图片网格：长按一项后拖动，经 DragGridBaseAdapter 与经过的项交换位置，空（null）项不参与。
 * 放在列表行内，按全部行的高度测量
 */
public class DragGridView extends GridView {

	/**
	 * Pixels the finger may travel before a press stops counting as a long press.
	 */
	private final int mTouchSlop;
	private int mDownX, mDownY, mLastX, mLastY;
	/**
	 * Where the finger sat inside the dragged cell when pressed, so the picture keeps that grab
	 * point as it follows the finger.
	 */
	private int mOffsetX, mOffsetY;
	/**
	 * Adapter position of the dragged item; it follows the item as it moves.
	 */
	private int mDragPosition = INVALID_POSITION;
	/** The dragged cell's picture; not null while dragging. */
	private Bitmap mDragBitmap;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes the GridView measure every row at full height instead of
		// scrolling. The value is shifted right by 2 because the top two bits of a MeasureSpec
		// hold the mode.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mLastX = (int) ev.getX();
		mLastY = (int) ev.getY();
		// Once dragging has started, events no longer reach the GridView, so neither the cells nor
		// the list react to them.
		if (mDragBitmap != null) {
			onDrag(ev.getActionMasked());
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX;
			mDownY = mLastY;
			mDragPosition = pointToPosition(mDownX, mDownY);
			// Arms the long press only on a real, non-null item and only when the adapter can
			// reorder items.
			if (mDragPosition != INVALID_POSITION && getItemAtPosition(mDragPosition) != null
					&& getAdapter() instanceof DragGridBaseAdapter) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(mLastX - mDownX) > mTouchSlop || Math.abs(mLastY - mDownY) > mTouchSlop) {
				removeCallbacks(mLongPress);
			}
			break;
		default:
			// UP, CANCEL and every other action cancel a pending long press.
			removeCallbacks(mLongPress);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Lifts the pressed cell: keeps its picture to draw under the finger, cancels the touch for
	 * the cells and keeps the enclosing list from scrolling until the finger is up.
	 */
	private void startDrag() {
		// Children exist only for visible rows, so the adapter position is converted to a child
		// index; for example, position 7 with position 4 first on screen is child 3.
		View child = getChildAt(mDragPosition - getFirstVisiblePosition());
		mDragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
		child.draw(new Canvas(mDragBitmap));
		mOffsetX = mDownX - child.getLeft();
		mOffsetY = mDownY - child.getTop();
		getParent().requestDisallowInterceptTouchEvent(true);
		long now = SystemClock.uptimeMillis();
		// A synthetic cancel tells the GridView and its cells that the press is over, so no click
		// or pressed state follows the drag.
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mLastX, mLastY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		((DragGridBaseAdapter) getAdapter()).setHideItem(mDragPosition);
	}

	private void onDrag(int action) {
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		if (action == MotionEvent.ACTION_MOVE) {
			int position = pointToPosition(mLastX, mLastY);
			if (position != INVALID_POSITION && position != mDragPosition
					&& getItemAtPosition(position) != null) {
				// Moves the item from its old position to the cell under the finger, then hides
				// that cell so only the floating picture shows.
				adapter.reorderItems(mDragPosition, position);
				adapter.setHideItem(position);
				mDragPosition = position;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Clearing the bitmap ends drag mode, and INVALID_POSITION makes every cell visible
			// again.
			mDragBitmap = null;
			adapter.setHideItem(INVALID_POSITION);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the children so it lies on top; its top-left corner is the finger
			// position minus the grab offset.
			canvas.drawBitmap(mDragBitmap, mLastX - mOffsetX, mLastY - mOffsetY, null);
		}
	}
}
