/*
 * Liked-notes payload holding paging counts and the like records.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.ArrayList;
import java.util.List;

public class UserLikedNotes {
	protected int count, start, total;
	protected List<BaseLike> list;
	
	/**
	 * Gives null when list is null; otherwise gives the article id of each like, in list order.
	 */
	protected List<Integer> getArticleIds() {
		List<Integer> ids;
		if (list == null)
			ids = null;
		else {
			ids = new ArrayList<Integer>();
			for (BaseLike like : list)
				ids.add(like.article.id);
		}
		return ids;
	}
}
