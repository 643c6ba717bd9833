/*
 * Orders GroupModel objects by the last-modified time of their top path, newest first, for use in
 * sorting.
 */
package com.belvarel.NanshaYinXiang.provider;

import com.belvarel.NanshaYinXiang.model.GroupModel;

import java.io.File;
import java.util.Comparator;

/**
 * 排序比较算法
 */
public class SortComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		GroupModel aModel = (GroupModel)lhs;
		GroupModel bModel = (GroupModel)rhs;
		long aTime = getDirTime(aModel.getTopPath());
		long bTime = getDirTime(bModel.getTopPath());
		// Example: a modified at 2,000 and b at 1,000 gives -1, so a sorts before b.
		if(bTime < aTime)
			return -1;
		else if(bTime > aTime)
			return 1;
	    else
	    	return 0;
	}
	private long getDirTime(String filePath){
		//取该路径的修改时间作为排序依据
		long time=0;
		try {
			File tempFile = new File(filePath);
			// A missing path yields 0, and a null path throws and is caught leaving 0, so both
			// sort last.
			time = tempFile.lastModified();
		} catch (Exception e) {
		}
		return time;
	}
}
