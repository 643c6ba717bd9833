/*
 * Builds note-summary request parameters from an id list that setNoteList must supply first,
 * either as a map or as a query string, each carrying a fixed company_code and the ids joined by
 * getIds.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestSummaryDetails {
	protected List<Integer> noteIds;
	
	public void setNoteList(List<Integer> notes) {
		noteIds = notes;
	}
	
	/**
	 * Joins the ids with "|" and leaves no trailing separator, so [3, 7, 9] gives "3|7|9".
	 */
	private String getIds() {
		String str = "";
		for (int i=0;i<noteIds.size();i++) {
			if (i<noteIds.size()-1)
				str += noteIds.get(i) + "|";
			else 
				str +=noteIds.get(i);
		}
		
		return str;
	}
	
	public Map<String, String> requestSummarys(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("company_code", "guang");
		map.put("ids", getIds());
		return map;
	}
	
	public String requestGetSummarys() {
		String cmdStr = "?cmd=ids&company_code=guang&ids=";
		cmdStr += getIds();
		return cmdStr;
	}
	
}
