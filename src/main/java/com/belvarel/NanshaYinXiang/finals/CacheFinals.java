/*
 * String keys for cached data: one for the user config, an id key and a list key for each of the
 * nearby-user, latest-note and chosen-note sets, and single keys for the shielded-user list and
 * local notes.
 */
package com.belvarel.NanshaYinXiang.finals;

public class CacheFinals {

	/** 用户配置缓冲 */
	public static final String USER_CONFIG = "user_config";

	/** 附近的人缓冲 ID */
	public static final String USER_IDS = "user_ids";
	/** 附近的人缓冲 List */
	public static final String USER_LIST = "user_list";
	/** 最新的笔记缓冲 ID */
	public static final String LASTED_IDS = "lasted_ids";
	/** 最新的笔记缓冲 List */
	public static final String LASTED_LIST = "lasted_list";
	/** 精选的笔记缓冲 ID */
	public static final String CHOOSEN_IDS = "choosen_ids";
	/** 精选的笔记缓冲 List */
	public static final String CHOOSEN_LIST = "choosen_list";

	/** 屏蔽用户缓冲 List */
	public static final String SHIELD_LIST = "shield_list";

	/** 本地记事本 */
	public static final String NATIVE_NOTES = "native_notes";
}
