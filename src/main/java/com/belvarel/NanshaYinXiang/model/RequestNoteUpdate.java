/*
 * Builds form parameter maps for note requests from fields set beforehand. Delete sends only the
 * id. Upload sends the title, status, cover id and content as JSON. Update sends the upload fields
 * plus the id.
 */
package com.belvarel.NanshaYinXiang.model;

import com.belvarel.NanshaYinXiang.provider.JsonProvider;

import java.util.HashMap;
import java.util.Map;

public class RequestNoteUpdate {
	protected int id;
	protected String title;
	/**
	 * Sent as status "actd" when true and "edit" when false. Defaults to true.
	 */
	protected Boolean state = true;
	protected int cover;
	protected NoteContent content;

	public void setNoteId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

	/**
	 * The cover's image id.
	 */
	public void setUrl(int imageId) {
		cover = imageId;
	}

	public void setContent(NoteContent content) {
		this.content = content;
	}

	public Map<String, String> requestDelete() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(id));
		return map;
	}

	public Map<String, String> requestUpload() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("status", state ? "actd" : "edit");
		map.put("cover", String.valueOf(cover));
		map.put("content", JsonProvider.toJson(content));
		map.put("company_code", "guang");
		return map;
	}

	public Map<String, String> requestUpdate() {
		// Built from requestUpload, so the two stay in step. The id is the only extra field.
		Map<String, String> map = requestUpload();
		map.put("id", String.valueOf(id));
		return map;
	}
}
