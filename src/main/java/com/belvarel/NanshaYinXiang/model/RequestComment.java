/*
 * Describes a page of comments for one note by note id, start index and count, given either to the
 * constructor or by setters.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

public class RequestComment {
	protected int id;
	protected int start;
	protected int count;

	public RequestComment(int id, int start, int count) {
		super();
		this.id = id;
		this.start = start;
		this.count = count;
	}

	public RequestComment() {

	}

	public void setNoteId(int id) {
		this.id = id;
	}

	public void setIndex(int index) {
		start = index;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Every value is sent as text, so start 20 and count 10 appear as "20" and "10".
	 */
	public Map<String, String> requestComments() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("article_id", String.valueOf(id));
		map.put("start", String.valueOf(start));
		map.put("count", String.valueOf(count));
		map.put("company_code", "guang");
		map.put("company_code", "guang");
		return map;
	}

	public String requestGetComments() {
		// For id 7, start 0 and count 10 this gives
		// ?cmd=article&company_code=guang&article_id=7&start=0&count=10.
		String cmdStr = "?cmd=article&company_code=guang&article_id=" + id
				+ "&start=" + start + "&count=" + count;

		return String.format(cmdStr, id, start, count);

	}
}
