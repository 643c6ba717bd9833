/*
 * Serializable holder for user settings, with an update timestamp that starts at 0 and a
 * message-reminder switch that starts on, each with a getter and a setter.
 */
package com.belvarel.NanshaYinXiang.model;

import java.io.Serializable;

/**
 * 用来保存用户配置
 */
public class UserConfigData implements Serializable {
    //update_time时间戳
	private long update_time = 0;
	//是否打开消息提醒
    private boolean openMessageRemind = true;
    
    public void setUpdataTime(long updatetime) {
    	update_time =updatetime;
    }
    
    public long getUpdataTime() {
    	return update_time;
    }
    
    public boolean getOpenMesgRemind() {
    	return openMessageRemind;
    }
    
    public void setOpenMesgRemind(boolean check) {
    	openMessageRemind = check;
    }
}
