/*
 * Records that a user liked a note and when; name, URL and user id come from the user, so they
 * need it set.
 */
package com.belvarel.NanshaYinXiang.model;

public class BaseLike {
	protected int id;
	protected long create_time;
	protected UserModel user;
	protected BaseNote  article;

	public int getId() {
		return id;
	}

	public BaseNote getNote() {
		return article;
	}

	public String getName() {
		return user.getNick();
	}

	public String getUrl() {
		return user.getUrl();
	}

	public int getUserId() {
		return user.getUrlId();
	}

	public long getDate() {
		return create_time;
	}

	
}
