/*
 * Liked-notes response; getLikedNotes maps the like records in data to their article ids.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.List;

public class ResponseUserLikedNotes extends BaseResponse{
	protected UserLikedNotes data;
	
	public List<Integer> getLikedNotes() {
		return data.getArticleIds();
	}
}
