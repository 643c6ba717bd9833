/*
 * A pull-down reveals a header whose shown height is set through negative top padding. Pulling
 * past the header's full height arms a refresh, which starts on release with onRefresh and ends
 * with stopRefresh. At the bottom, upward drag adds up in mFooterPull; past 50 dp it arms a
 * load-more, which starts on release or on a footer tap with onLoadMore and lasts until
 * stopLoadMore. Header and footer each move through NORMAL, READY and LOADING, shown by
 * setHeaderState and setFooterState.
 */
package com.belvarel.NanshaYinXiang.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.provider.FormatProvider;

/**
 * 瀑布流列表（单列）：下拉超过头部高度后松开即刷新；底部“查看更多”点击或在底部上拉后松开即加载更多
 */
public class WaterfallListView extends ListView {

	public interface IWaterfallListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * NORMAL is idle, READY means releasing will trigger, and LOADING waits for stopRefresh or
	 * stopLoadMore.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** The header follows the finger at 1/1.8 of its speed. */
	private static final float PULL_RATIO = 1.8f;
	/**
	 * Milliseconds for the header's slide after release.
	 */
	private static final int RESET_DURATION = 300;
	private static final int LOAD_MORE_DISTANCE_DP = 50;

	private IWaterfallListViewListener mListener;
	/**
	 * Raw screen Y of the previous event, used to compute the delta of each move.
	 */
	private float mLastY;

	private final View mHeaderView;
	private final ImageView mHeaderArrow;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final int mHeaderHeight;
	/**
	 * Shown header height in px, never below 0; it can exceed mHeaderHeight while pulling.
	 */
	private float mHeaderVisible;
	private int mHeaderState;
	private ValueAnimator mHeaderAnimator;

	private final View mFooterContent;
	private final ProgressBar mFooterProgress;
	private final TextView mFooterHint;
	private final int mLoadMoreDistance;
	private boolean mPullLoad;
	/**
	 * Upward drag in px gathered at the bottom since the last press, never below 0.
	 */
	private float mFooterPull;
	private int mFooterState;

	public WaterfallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.waterfall_header_layout, this, false);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.waterfall_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.waterfall_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.waterfall_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.waterfall_header_time);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Measured once with unspecified specs before being added, to learn its natural height for
		// the pull threshold and the negative padding.
		mHeaderView.measure(unspecified, unspecified);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// Starts fully hidden, with a top padding of minus its height.
		setHeaderVisible(0);
		setHeaderState(STATE_NORMAL);
		// Added as not selectable, so tapping the header does nothing as a list item.
		addHeaderView(mHeaderView, null, false);

		View footer = inflater.inflate(R.layout.waterfall_footer_layout, this, false);
		mFooterContent = footer.findViewById(R.id.waterfall_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.waterfall_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.waterfall_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFooterState != STATE_LOADING) {
					startLoadMore();
				}
			}
		});
		// 50 dp in pixels, for example 150 at density 3.
		mLoadMoreDistance = (int) (LOAD_MORE_DISTANCE_DP * getResources().getDisplayMetrics().density);
		setPullLoadEnable(false);
		addFooterView(footer, null, false);
	}

	/**
	 * Shows or hides the "load more" footer; while hidden, pulling up loads nothing.
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(STATE_NORMAL);
	}

	/**
	 * The id is not passed to the callbacks.
	 */
	public void setWaterfallListViewListener(IWaterfallListViewListener listener, int id) {
		mListener = listener;
	}

	/**
	 * Ends a refresh: records the time as "last updated" and hides the header.
	 */
	public void stopRefresh() {
		// Acts only while refreshing, so extra calls do nothing.
		if (mHeaderState == STATE_LOADING) {
			// The saved time is what getLastUpdated later reads for the label.
			AppHandler.getInstance().saveHeaderTime();
			// The state returns to NORMAL before resetHeader, so the animation runs to 0 and hides
			// the header.
			setHeaderState(STATE_NORMAL);
			resetHeader();
		}
	}

	public void stopLoadMore() {
		if (mFooterState == STATE_LOADING) {
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Records the press start here because the list sees DOWN in onInterceptTouchEvent even
		// when a row goes on to handle it; the footer pull restarts with each gesture.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
			mFooterPull = 0;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header follows the finger only while the top row is showing, and only if it is
			// already out or the finger is moving down, so pushing up shrinks it back.
			if (getFirstVisiblePosition() == 0 && (mHeaderVisible > 0 || dy > 0)) {
				if (mHeaderVisible == 0) {
					// The "last updated" label is refreshed once, when a pull starts from a hidden
					// header.
					mHeaderTime.setText(getLastUpdated());
				}
				// Divided by 1.8, so a 90 px finger move shows 50 px more of the header.
				setHeaderVisible(mHeaderVisible + dy / PULL_RATIO);
				// READY once the shown height exceeds the full header; for example, a 120 px
				// header needs more than 216 px of finger travel from hidden.
				int state = mHeaderVisible > mHeaderHeight ? STATE_READY : STATE_NORMAL;
				// During LOADING the header can still be pulled, but its state stays LOADING.
				if (mHeaderState != STATE_LOADING && state != mHeaderState) {
					setHeaderState(state);
				}
				// Pins the list to the top row while the header resizes, so the pull does not
				// scroll the content.
				setSelection(0);
			} else if (mPullLoad && mFooterState != STATE_LOADING
					&& getLastVisiblePosition() == getCount() - 1) {
				// Grows when the finger moves up (negative dy) and is clamped at 0; for example,
				// moves of −30 then −25 give 55.
				mFooterPull = Math.max(0, mFooterPull - dy);
				int state = mFooterPull > mLoadMoreDistance ? STATE_READY : STATE_NORMAL;
				if (state != mFooterState) {
					setFooterState(state);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A READY release starts the refresh. resetHeader then animates to the full header
			// height, because the state is now LOADING, and otherwise back to 0.
			if (mHeaderState == STATE_READY) {
				setHeaderState(STATE_LOADING);
				// mListener must be set before a pull can end in READY, since it is called without
				// a null check.
				mListener.onRefresh();
			}
			if (mHeaderVisible > 0) {
				resetHeader();
			}
			if (mFooterState == STATE_READY) {
				startLoadMore();
			}
			break;
		}
		// super still gets every event, so the list scrolls normally during pulls.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		setFooterState(STATE_LOADING);
		// As with refresh, mListener must already be set.
		mListener.onLoadMore();
	}

	/**
	 * Shows the bottom part of the header, the given number of pixels high, by a negative top
	 * padding.
	 */
	private void setHeaderVisible(float height) {
		mHeaderVisible = Math.max(0, height);
		// Top padding is the shown height minus the full height: with a full height of 120 and 30
		// shown, the padding is −90 and only the bottom 30 px appear; above 120 the padding turns
		// positive.
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), (int) mHeaderVisible - mHeaderHeight,
				mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
	}

	/**
	 * Slides the header to its full height while refreshing, otherwise out of sight.
	 */
	private void resetHeader() {
		// Cancels a running slide so two animations do not fight over the padding.
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		mHeaderAnimator = ValueAnimator.ofFloat(mHeaderVisible,
				mHeaderState == STATE_LOADING ? mHeaderHeight : 0);
		mHeaderAnimator.setDuration(RESET_DURATION);
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderVisible((Float) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow rotates to 180 when READY and back to 0 otherwise, animated.
		mHeaderArrow.animate().rotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.waterfall_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.waterfall_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.waterfall_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterState = state;
		// The footer shows either the spinner or the hint, never both.
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.waterfall_footer_hint_ready
				: R.string.waterfall_footer_hint_normal);
	}

	/**
	 * "Last updated" label followed by: never, a clock error (time in the future), just now
	 * (under a minute) or the date and time of the last refresh.
	 */
	private String getLastUpdated() {
		long time = AppHandler.getInstance().getHeaderTime();
		long passed = System.currentTimeMillis() - time;
		String when;
		// 0 means no time was ever saved; it is checked first because passed would otherwise be
		// huge.
		if (time == 0) {
			when = getContext().getString(R.string.waterfall_header_noupdated_str);
		} else if (passed < 0) {
			when = getContext().getString(R.string.waterfall_header_time_error_str);
		} else if (passed < 60 * 1000) {
			when = getContext().getString(R.string.waterfall_header_updated_justnow_str);
		} else {
			when = getContext().getString(R.string.waterfall_header_updated_str,
					FormatProvider.getFullTime(time / 1000));
		}
		return getContext().getString(R.string.waterfall_header_last_time) + when;
	}
}
