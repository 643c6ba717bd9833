/*
 * One page of likes with the total count reported alongside.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.List;

public class LikeDetails {
	protected int count;
	protected List<BaseLike> list;

	public int getCount() {
		return count;
	}

	public List<BaseLike> getLikes() {
		return list;
	}
}
