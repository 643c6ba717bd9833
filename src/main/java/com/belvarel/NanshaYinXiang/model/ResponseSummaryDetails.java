/*
 * Note details response; getDetails reads the list field of data directly.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.List;

public class ResponseSummaryDetails extends BaseResponse{
	protected NoteSummaryDetails data;
	
	//获取笔记详细信息
	public List<BaseNote> getDetails() {
		return data.list;
	}
}
