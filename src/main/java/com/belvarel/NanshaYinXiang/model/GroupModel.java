/*
 * Holds one photo folder for the picker grid: its name, photo count, cover path and whether it is
 * selected. It is Serializable, so it can be put in an Intent or Bundle.
 */
package com.belvarel.NanshaYinXiang.model;

import java.io.Serializable;

/**
 * 相册分组：名称、照片数、封面路径、是否选中
 */
public class GroupModel implements Serializable {
	protected String groupName;
	protected int count;
	protected String topPath;
	protected boolean selected;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTopPath() {
		return topPath;
	}

	public void setTopPath(String topPath) {
		this.topPath = topPath;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
