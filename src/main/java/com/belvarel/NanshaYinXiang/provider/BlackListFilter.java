/*
 * Removes content written by shielded users, using the local shield list from AppHandler.
 * CommentFilter drops comments whose authors are on the list. MessageFilter merges comments and
 * likes through UniformMessage, sorts them newest first if asked, can add the current user to the
 * list, and drops any message whose author id matches. Both filters rely on idInUserList to
 * compare user ids.
 */
package com.belvarel.NanshaYinXiang.provider;

import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.BaseComment;
import com.belvarel.NanshaYinXiang.model.CommentContent;
import com.belvarel.NanshaYinXiang.model.MessageContent;
import com.belvarel.NanshaYinXiang.model.UniformMessage;
import com.belvarel.NanshaYinXiang.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉黑用户过滤器集合
 *
 */

public class BlackListFilter {
	//对评论进行过滤，过滤掉黑名单用户的消息
	public static List<BaseComment> CommentFilter(CommentContent commentContent) {
		List<BaseComment> comments = null;
		
		List<UserModel> blackList = AppHandler.getInstance().getNativeShields(false);
		// With no local shield list, the comments are returned unfiltered, as getComments gives
		// them.
		if (blackList == null) 
			comments = commentContent.getComments();
		else {
			comments = new ArrayList<BaseComment>();
			for (BaseComment comment : commentContent.getComments()) {
				boolean userInBlackList = idInUserList(comment.getUserId(),blackList);
				if (!userInBlackList) {
					comments.add(comment);
				}
			}
		}
		return comments;
	}
	
	//对二合一消息进行过滤
	//sort = 是否对消息进行排序
	//shieldSelf 是否加入本账号到拉黑名单
	public static List<UniformMessage> MessageFilter(MessageContent messageContent, boolean sort, boolean shieldSelf) {
		List<UserModel> blackList = AppHandler.getInstance().getNativeShields(false);
		if (blackList == null) {
			blackList = new ArrayList<UserModel>();
		}
		if (shieldSelf) {
			UserModel self = AppHandler.getInstance().getUserInfo();
			// Adding the current user also drops the account's own comments and likes from the
			// result.
			blackList.add(self);
		}
		
		ArrayList<UniformMessage> msgList = new ArrayList<UniformMessage>();
		ArrayList<UniformMessage> msgList_unfiltered; 
		if (sort) {
			msgList_unfiltered = UniformMessage.getSortedUniformMessageList(messageContent);
		}else {
			msgList_unfiltered = UniformMessage.getUniformMessageList(messageContent);
		}
		for (UniformMessage msg:msgList_unfiltered) {
			boolean userInBlackList = idInUserList(msg.getUserId(), blackList);
			if (!userInBlackList) {
				msgList.add(msg);
			}
		}
		return msgList;
	}
	
	/**
	 * Scans the list in order and matches on getUrlId; a null list never matches.
	 */
	public static boolean idInUserList(int id, List<UserModel> userList) {
		boolean inList = false;
		if (userList != null) {
			for (UserModel user:userList) {
				if (id == user.getUrlId()) {
					inList = true;
					break;
				}
			}
		}
		return inList;
	}
}
