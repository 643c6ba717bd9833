/*
 * A message linking a user and a note with text; header and nick come from the user, note id and
 * title from the note, so each needs its object set.
 */
package com.belvarel.NanshaYinXiang.model;

public class MessageDetails {
	protected int id;
	protected UserModel user;
	protected BaseNote article;
	protected String content;

	public int getId() {
		return id;
	}

	public String getHeader() {
		return user.getUrl();
	}

	public String getNick() {
		return user.getNick();
	}

	public int getNoteId() {
		return article.getId();
	}

	public String getNoteTitle() {
		return article.getTitle();
	}

	public String getContent() {
		return content;
	}

	public BaseNote getNoteInfo() {
		return article;
	}
}
