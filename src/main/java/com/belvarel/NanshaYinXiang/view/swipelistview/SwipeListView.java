/*
 * Turns horizontal drags on a row into movement of that row's front view. Both touch entry points
 * feed handleSwipe, which records the row on down, claims the gesture on move once it is clearly
 * horizontal and allowed, and on up or cancel hands the end position to settle, which animates the
 * view open or shut. openedPosition and openedFront track the single open row; touching another
 * row, starting a vertical scroll or tapping the open front view closes it. limit() turns the
 * row's mode, each side's action and the offsets into travel distance.
 */
package com.belvarel.NanshaYinXiang.view.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belvarel.NanshaYinXiang.R;

/**
 * 可滑动的列表：横向拖动一行的前视图（swipeFrontView）露出其下的后视图（swipeBackView），
 * 同一时间只打开一行；dismiss 收起一行并回调 onDismiss
 */
public class SwipeListView extends ListView {

	/**
	 * As swipeMode itself this value allows neither side in limit(); it only means something as a
	 * listener's answer from onChangeSwipeMode.
	 */
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	/** 只有 REVEAL 方向可拖动；其他动作的方向不移动 */
	public static final int SWIPE_ACTION_REVEAL = 0;
	public static final int SWIPE_ACTION_DISMISS = 1;
	public static final int SWIPE_ACTION_CHOICE = 2;
	public static final int SWIPE_ACTION_NONE = 3;

	private int swipeMode;
	private int swipeActionLeft;
	private int swipeActionRight;
	/** 打开后前视图仍露出的宽度 */
	private float offsetLeft;
	private float offsetRight;
	private long animationTime;
	private boolean openOnLongPress;
	private int frontViewId;
	private int backViewId;
	private SwipeListViewListener listener;

	private final int touchSlop;
	private final int minFlingVelocity;
	private final VelocityTracker velocityTracker = VelocityTracker.obtain();
	private float downX;
	private float downY;
	/**
	 * INVALID_POSITION when the touch missed a row or the row has no front view, which makes
	 * onMove ignore the whole gesture.
	 */
	private int downPosition = INVALID_POSITION;
	private View frontView;
	private int rowMode;
	private boolean swiping;
	/**
	 * Set once vertical movement wins; every later move of the gesture is then left to ListView
	 * until the next down.
	 */
	private boolean scrolling;
	/**
	 * Translation of the front view when the drag was claimed, so dragging an open row continues
	 * from its open position instead of jumping to 0.
	 */
	private float startTranslation;
	private int openedPosition = INVALID_POSITION;
	private View openedFront;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		swipeActionLeft = a.getInt(R.styleable.SwipeListView_swipeActionLeft, SWIPE_ACTION_REVEAL);
		swipeActionRight = a.getInt(R.styleable.SwipeListView_swipeActionRight, SWIPE_ACTION_REVEAL);
		offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
		setAnimationTime(a.getInt(R.styleable.SwipeListView_swipeAnimationTime, 0));
		openOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
		frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, R.id.front);
		backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, R.id.back);
		a.recycle();
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/**
	 * @param animationTime 毫秒，0 表示系统的短动画时长
	 */
	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime > 0 ? animationTime
				: getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	/**
	 * 收起并移除一行：动画结束后回调 onDismiss(position)，监听者从数据中删去该项，列表随即刷新
	 */
	public void dismiss(final int position) {
		if (openedPosition == position) {
			openedPosition = INVALID_POSITION;
		}
		// Child index is adapter position minus the first visible position, e.g. position 12 with
		// 10 first visible gives child 2; a row off screen yields null and is reported at once
		// without animation.
		final View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			dismissed(position);
			return;
		}
		final ViewGroup.LayoutParams lp = row.getLayoutParams();
		// The declared height is kept so it can be put back after the shrink, since the row view
		// may be reused for another item.
		final int height = lp.height;
		ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(animationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Height and translation are restored before dismissed() refreshes the adapter, so
				// the reused view comes back full size and closed.
				lp.height = height;
				View front = row.findViewById(frontViewId);
				if (front != null) {
					front.setTranslationX(0);
				}
				dismissed(position);
			}
		});
		animator.start();
	}

	private void dismissed(int position) {
		if (listener != null) {
			listener.onDismiss(new int[] { position });
		}
		if (getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true from interception takes the rest of the gesture from the row's children,
		// so their clicks stop and later events arrive at onTouchEvent.
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onTouchEvent(ev);
	}

	/**
	 * 拦截与处理共用；返回 true 表示事件属于一次横向拖动
	 */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onDown(ev);
				// Down is never claimed, so ListView and the front view still see it and can start
				// a click, long press or scroll.
				return false;
			case MotionEvent.ACTION_MOVE:
				return onMove(ev);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				return onUp(ev);
			default:
				return swiping;
		}
	}

	private void onDown(MotionEvent ev) {
		swiping = false;
		scrolling = false;
		downX = ev.getX();
		downY = ev.getY();
		velocityTracker.clear();
		velocityTracker.addMovement(ev);
		int position = pointToPosition((int) downX, (int) downY);
		View row = getChildAt(position - getFirstVisiblePosition());
		// Touching any row other than the open one closes the open one; touching the open row
		// keeps it so it can be dragged back.
		if (openedPosition != position) {
			closeOpened();
		}
		frontView = row == null ? null : row.findViewById(frontViewId);
		downPosition = frontView == null ? INVALID_POSITION : position;
		if (frontView == null) {
			return;
		}
		rowMode = listener == null ? SWIPE_MODE_DEFAULT : listener.onChangeSwipeMode(position);
		if (rowMode == SWIPE_MODE_DEFAULT) {
			rowMode = swipeMode;
		}
		// 前视图可点击，点在它上面的手势不会落到下面的后视图
		frontView.setOnClickListener(clickListener);
		frontView.setOnLongClickListener(longClickListener);
		frontView.setLongClickable(openOnLongPress);
		View back = row.findViewById(backViewId);
		if (back != null) {
			back.setOnClickListener(clickListener);
		}
	}

	private boolean onMove(MotionEvent ev) {
		if (downPosition == INVALID_POSITION || scrolling) {
			return false;
		}
		velocityTracker.addMovement(ev);
		float dx = ev.getX() - downX;
		if (!swiping) {
			float dy = Math.abs(ev.getY() - downY);
			if (dy > touchSlop && dy > Math.abs(dx)) {
				scrolling = true;
				closeOpened();
				return false;
			}
			boolean opened = downPosition == openedPosition;
			// Not a swipe yet while the horizontal distance is within slop or not larger than the
			// vertical one, or when a closed row has no travel that way; e.g. slop 8, dx 12, dy 5
			// starts a swipe only if limit(dx > 0) is above 0. An open row may move either way,
			// bounded by the clamp below.
			if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= dy || (!opened && limit(dx > 0) == 0)) {
				return false;
			}
			swiping = true;
			startTranslation = frontView.getTranslationX();
			// A copy of the event as ACTION_CANCEL ends ListView's own tracking of this gesture,
			// such as pressed state, long press and scrolling.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (listener != null) {
				if (opened) {
					listener.onStartClose(downPosition, startTranslation > 0);
				} else {
					listener.onStartOpen(downPosition, dx > 0 ? swipeActionRight : swipeActionLeft, dx > 0);
				}
			}
		}
		// Clamped to [-limit(false), limit(true)]: with width 300 and offsetLeft 60 the view can
		// reach -240, so an open row at -240 dragged by dx 100 sits at -140.
		float x = Math.max(-limit(false), Math.min(limit(true), startTranslation + dx));
		frontView.setTranslationX(x);
		if (listener != null) {
			listener.onMove(downPosition, x);
		}
		return true;
	}

	private boolean onUp(MotionEvent ev) {
		if (!swiping) {
			return false;
		}
		swiping = false;
		velocityTracker.addMovement(ev);
		velocityTracker.computeCurrentVelocity(1000);
		float velocity = velocityTracker.getXVelocity();
		float x = frontView.getTranslationX();
		boolean right = x > 0;
		float limit = limit(right);
		// Without a fling the row opens once it passed half its travel, e.g. limit 240 opens at
		// |x| 130 and closes at 100.
		boolean open = Math.abs(x) > limit / 2;
		// A fast enough fling decides instead: toward the side the view sits on opens, back toward
		// 0 closes; e.g. x -50 with velocity -2000 opens to the left.
		if (Math.abs(velocity) > minFlingVelocity && x != 0) {
			open = (velocity > 0) == right;
		}
		settle(frontView, downPosition, open ? (right ? limit : -limit) : 0);
		return true;
	}

	/**
	 * 前视图向一侧可移动的距离，该侧不可滑时为 0
	 */
	private float limit(boolean right) {
		boolean allowed = rowMode == SWIPE_MODE_BOTH || rowMode == (right ? SWIPE_MODE_RIGHT : SWIPE_MODE_LEFT);
		if (!allowed || (right ? swipeActionRight : swipeActionLeft) != SWIPE_ACTION_REVEAL) {
			return 0;
		}
		// Width minus the offset that stays visible, floored at 0, so an offset wider than the
		// view makes that side unswipeable; this reads frontView, the current gesture's row.
		return Math.max(0, frontView.getWidth() - (right ? offsetRight : offsetLeft));
	}

	private void closeOpened() {
		if (openedPosition != INVALID_POSITION) {
			if (listener != null) {
				listener.onStartClose(openedPosition, openedFront.getTranslationX() > 0);
			}
			settle(openedFront, openedPosition, 0);
		}
	}

	/**
	 * 把前视图动画移到 target（0 为关闭），结束时回调 onOpened / onClosed
	 */
	private void settle(View front, final int position, final float target) {
		final boolean right = target == 0 ? front.getTranslationX() > 0 : target > 0;
		// Bookkeeping changes now, not when the animation ends, so a touch during the animation
		// already sees the new open row.
		if (target != 0) {
			openedPosition = position;
			openedFront = front;
		} else if (openedPosition == position) {
			openedPosition = INVALID_POSITION;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(front, View.TRANSLATION_X, target);
		animator.setDuration(animationTime);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener == null) {
					return;
				}
				if (target == 0) {
					listener.onClosed(position, right);
				} else {
					listener.onOpened(position, right);
				}
			}
		});
		animator.start();
	}

	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view whose id is not frontViewId counts as the back view; both cases report
			// downPosition, the row of the touch that led to this click.
			if (v.getId() != frontViewId) {
				if (listener != null) {
					listener.onClickBackView(downPosition);
				}
			} else if (downPosition == openedPosition) {
				closeOpened();
			} else if (listener != null) {
				listener.onClickFrontView(downPosition);
			}
		}
	};

	private final OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Long press opens to the left unless the left side has no travel, then to the right;
			// if neither side has travel it returns false and the long press is not consumed.
			boolean right = limit(false) == 0;
			float limit = limit(right);
			if (limit == 0 || downPosition == openedPosition) {
				return false;
			}
			if (listener != null) {
				listener.onStartOpen(downPosition, right ? swipeActionRight : swipeActionLeft, right);
			}
			settle(frontView, downPosition, right ? limit : -limit);
			return true;
		}
	};
}
