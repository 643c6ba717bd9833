/*
 * Page of note summaries holding a count and the list, and used as the data payload of
 * ResponseUserSummary.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.List;

public class ResponseSummary {
	protected int count;
	protected List<NoteSummary> list;
	
	public int getCount() {
		return count;
	}
	
	public List<NoteSummary> getList() {
		return list;
	}
}
