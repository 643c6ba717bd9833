/*
 * Carries a note id, its update time and the author, for reading only.
 */
package com.belvarel.NanshaYinXiang.model;

import java.io.Serializable;

public class NoteSummary implements Serializable {
	protected int id;
	protected long update_time;
	private UserModel user;

	public int getId() {
		return id;
	}

	public long getTime() {
		return update_time;
	}

	public UserModel getUser() {
		return user;
	}

}
