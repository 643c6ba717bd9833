/*
 * Holds a note id and a like flag; only the note id goes into the request map, so the flag stays
 * out of it.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

public class RequestLike {
	protected int id;
	protected Boolean like;

	public void setNoteId(int id) {
		this.id = id;
	}

	public void setLike(Boolean like) {
		this.like = like;
	}

	public Boolean getLike() {
		return like;
	}

	public Map<String, String> requestLike() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("article_id", String.valueOf(id));
		return map;
	}

}
