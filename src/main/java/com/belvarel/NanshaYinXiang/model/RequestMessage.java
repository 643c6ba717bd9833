/*
 * Carries the single flag of a message request.
 */
package com.belvarel.NanshaYinXiang.model;

/**
 * saveUpdateTime true asks for all messages and stores the server's time; false asks only for
 * those after the stored time.
 */
public class RequestMessage {
	/**
	 * Boxed, and defaults to false, which asks only for messages after the stored time.
	 */
	protected Boolean saveUpdateTime = false;

	public void setSaveUpdateTime(Boolean save) {
		saveUpdateTime = save;
	}

	public Boolean getSaveUpdateTime() {
		return saveUpdateTime;
	}
}
