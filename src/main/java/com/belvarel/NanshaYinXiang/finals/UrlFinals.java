/*
 * Endpoint constants for the server API, each built by appending a path to URL_HEADER. URL_HEADER
 * reads the system property nansha.server and falls back to a built-in default when it is unset.
 * Because that value comes from a method call, none of these fields are compile-time constants:
 * they are computed once when the class initializes, so setting the property afterwards changes
 * nothing. PRE_LOGIN_URL and LOGIN_URL, and likewise the two register URLs, share one path and
 * differ only by the company query.
 */
package com.belvarel.NanshaYinXiang.finals;

/**
 * Three fields are templates with positional specifiers for String.format: NOTE_CONTENT_STR and
 * IMAGE_URL_STR take two integers, and HEADER_IMAGE_URL_STR takes a string then two integers; for
 * example String.format(IMAGE_URL_STR, 3, 42) yields URL_HEADER followed by /img/save/3/42.jpg.
 * USER_NOTE_LIST_URL and USER_MESSAGE_LIST_URL end with an open query parameter (user_id= and
 * update_time=), so the value is appended straight onto the string.
 */
public class UrlFinals {

	// 基础URL
	public static final String URL_HEADER = System.getProperty("nansha.server", "https://203.0.113.10");

	// 获取用戶信息
	public static final String USER_INFO_GET_URL = URL_HEADER
			+ "/login/employee/guang";
	
	// 获取其他用戶信息
	public static final String OTHER_USER_INFO_GET_URL = URL_HEADER
			+ "/membership/other/info";

	// 更新用戶信息
	public static final String USER_INFO_UPDATE_URL = URL_HEADER
			+ "/membership/self/update";

	// 登入预告
	public static final String PRE_LOGIN_URL = URL_HEADER
			+ "/login/membership?company=guang";

	// 登入
	public static final String LOGIN_URL = URL_HEADER + "/login/membership";

	// 注册预告
	public static final String PRE_REGIST_URL = URL_HEADER
			+ "/register/membership?company=guang";

	// 注册
	public static final String REGIST_URL = URL_HEADER + "/register/membership";

	// 登出
	public static final String LOGOUT_URL = URL_HEADER + "/logout/app";

	// 登录校验
	public static final String CHECK_URL = URL_HEADER + "/login/check";

	// 上传头像
	public static final String UPLOAD_HEADER_PHOTO_URL = URL_HEADER
			+ "/membership/self/avatar";

	// 屏蔽用户列表
	public static final String SHIELD_USER_LIST_URL = URL_HEADER
			+ "/membership/black/list";

	// 屏蔽用户
	public static final String SHIELD_USER_ADD_URL = URL_HEADER
			+ "/membership/black/add";

	// 取消屏蔽用户
	public static final String SHIELD_USER_DELETE_URL = URL_HEADER
			+ "/membership/black/delete";

	// 笔记摘要列表
	public static final String NOTE_SUMMARY_LIST_URL = URL_HEADER
			+ "/client/article-save/list";
	// 记事本内容
	public static final String NOTE_CONTENT_STR = URL_HEADER
			+ "/art/save/%1$d/%2$d_content.json";

	// 头像地址
	public static final String HEADER_IMAGE_URL_STR = URL_HEADER
			+ "/avt/%1$s/%2$d/%3$d.jpg";

	// 自己的笔记
	public static final String SELF_NOTE_LIST_URL = URL_HEADER
			+ "/article/article-save/list?cmd=self";

	// 指定用户的笔记
	public static final String USER_NOTE_LIST_URL = URL_HEADER
			+ "/client/article-save/list?cmd=user&company_code=guang&user_type=mbs&user_id=";

	// 自己喜欢的笔记
	public static final String USER_LIKED_NOTES_LIST_URL = URL_HEADER
			+ "/article/article-save-like/list?cmd=self";

	// 喜欢
	public static final String LIKE_URL = URL_HEADER
			+ "/article/article-save-like/like";

	// 取消喜欢
	public static final String LIKE_CANCEL_URL = URL_HEADER
			+ "/article/article-save-like/cancel";

	// 自己的消息
	public static final String USER_MESSAGE_LIST_URL = URL_HEADER
			+ "/membership/self/message?type=save&update_time=";

	// 评论
	public static final String COMMENT_URL = URL_HEADER
			+ "/article/article-save-comment/comment";

	// 删除评论
	public static final String COMMENT_DELETE_URL = URL_HEADER
			+ "/article/article-save-comment/delete";

	// 评论列表
	public static final String COMMENT_LIST_URL = URL_HEADER
			+ "/client/article-save-comment/list";

	// 上传
	// 上传图片
	public static final String UPLOAD_PHOTO_URL = URL_HEADER
			+ "/media/image-save/save";
	// 上传笔记
	public static final String UPLOAD_NOTE_URL = URL_HEADER
			+ "/article/article-save/create";
	// 图片存储地址
	public static final String IMAGE_URL_STR = URL_HEADER
			+ "/img/save/%1$d/%2$d.jpg";

	// 更新笔记
	public static final String UPDATE_NOTE_URL = URL_HEADER
			+ "/article/article-save/update";

	// 删除笔记
	public static final String DELETE_NOTE_URL = URL_HEADER
			+ "/article/article-save/delete";

	// 最新笔记
	public static final String LASTED_NOTE_LIST_URL = URL_HEADER
			+ "/art/save/list/guang_new.json";

	// 精选笔记
	public static final String CHOOSEN_NOTE_LIST_URL = URL_HEADER
			+ "/art/save/list/guang_hot.json";

	// 日志上传
	public static final String BUG_SAVE_URL = URL_HEADER
			+ "/statis/debug/save";
	// 统计安装量
	public static final String COUNT_INSTALL_URL = URL_HEADER
			+ "/statis/mobile/install";
	
	// 统计笔记浏览量
	public static final String COUNT_BROWSE_URL = URL_HEADER 
			+ "/statis/read/articleSave";
	
	// 统计激活量
	public static final String COUNT_ACTIVATION_URL = URL_HEADER
			+ "/statis/mobile/register";
}
