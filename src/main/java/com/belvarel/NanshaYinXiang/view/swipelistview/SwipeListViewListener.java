/*
 * Callbacks from a swipe list view. Each one reports an event on a row by position: swipe open and
 * close, movement, clicks on the front or back view, dismissal, and choice mode changes.
 */
package com.belvarel.NanshaYinXiang.view.swipelistview;

public interface SwipeListViewListener {

	int onChangeSwipeMode(int position);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	/**
	 * Dismissed positions arrive together in one array.
	 */
	void onDismiss(int[] reverseSortedPositions);

	void onFirstListItem();

	void onLastListItem();

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onChoiceChanged(int position, boolean selected);

	void onChoiceStarted();

	void onChoiceEnded();
}
