/*
 * One page of comments and the total count reported with them.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.List;

public class CommentDetails {
	protected int count;
	protected List<BaseComment> list;

	public int getCount() {
		return count;
	}

	public List<BaseComment> getComments() {
		return list;
	}
}
