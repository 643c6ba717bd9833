/*
 * Shield-list payload holding a count and the shielded users, read through plain getters.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.List;

public class ShieldListDetails {
	protected int count;
	protected List<UserModel> list;
	
	public int getCount() {
		return count;
	}
	
	public List<UserModel> getList() {
		return list;
	}
}
