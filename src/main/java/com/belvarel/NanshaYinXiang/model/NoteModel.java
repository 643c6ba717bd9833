/*
 * Wraps a note's summary and content; most accessors create an empty BaseNote on demand, so an id,
 * title or create time can be set before any summary exists.
 */
package com.belvarel.NanshaYinXiang.model;

import java.io.Serializable;
import java.util.List;

public class NoteModel implements Serializable {
	protected BaseNote noteInfo;
	protected NoteContent content;

	public int getId() {
		// The id, title and create-time getters return 0 or an empty string when no summary
		// exists, without creating one.
		return noteInfo == null ? 0 : noteInfo.id;
	}

	public void setId(int id) {
		if (noteInfo == null)
			noteInfo = new BaseNote();
		noteInfo.setId(id);

	}

	public String getTitle() {
		return noteInfo == null ? "" : noteInfo.getTitle();
	}

	public void setTitle(String title) {
		if (noteInfo == null)
			noteInfo = new BaseNote();
		noteInfo.setTitle(title);

	}

	public void setNote(BaseNote note) {
		noteInfo = note;
	}

	public BaseNote getNote() {
		if (noteInfo == null)
			noteInfo = new BaseNote();
		return noteInfo;
	}

	public void setContent(NoteContent content) {
		this.content = content;
	}

	public NoteContent getContent() {
		return content;

	}

	public String getCount() {
		return content.BLOCKCOUNT;
	}

	public List<BaseBlock> getBlocks() {
		return content.BLOCKLIST;
	}

	/**
	 * Unlike the other setters this does not create a summary, so it and getNoteState throw when
	 * none is set.
	 */
	public void setNoteState(int state) {

		noteInfo.setNoteState(state);
	}

	public int getNoteState() {
		return noteInfo.getNoteState();
	}

	public long getNoteCreateTime() {
		return noteInfo == null ? 0 : noteInfo.getCreateDate();
	}

	public void setNoteCreateTime(long time) {
		if (noteInfo == null) {
			noteInfo = new BaseNote();
		}
		noteInfo.setCreateDate(time);
	}

}
