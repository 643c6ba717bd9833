/*
 * Holds the fields to publish or delete a comment: publishing sends the note id and text, deleting
 * sends only the comment id, each set by its own setter beforehand.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

public class RequestCommentUpdate {
	protected int id;
	protected int article_id;
	protected String content;

	public void setNoteId(int id) {
		this.article_id = id;
	}

	public void setComment(String comment) {
		this.content = comment;
	}

	public String getComment() {
		return content;
	}

	public void setCommentId(int id) {
		this.id = id;
	}

	public Map<String, String> requestPublish() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("article_id", String.valueOf(article_id));
		map.put("content", content);
		return map;
	}

	public Map<String, String> requestDelete() {
		Map<String, String> map = new HashMap<String, String>();
		// An id never set goes out as "0", the int default.
		map.put("id", String.valueOf(id));
		return map;
	}

}
