package com.belvarel.NanshaYinXiang.view.imageviewpager;

/**
 * Lets a caller ask a view whether it can scroll and whether it is at its edge in a given
 * direction.
 */
public interface Scrollable {

	/**
	 * Return true if view is scrollable
	 */
	public boolean isScrollable();

	/**
	 * Return true if view is hitting edge of scroll
	 * 
	 * @param direction
	 *            negative to check scrolling left, positive to check scrolling
	 *            right.
	 */
	public boolean isHittingEdge(int direction);
}
