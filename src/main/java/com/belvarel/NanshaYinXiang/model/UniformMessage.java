/*
 * Merges the comment and like records of a MessageContent into one message type so they can be
 * shown and sorted together. Each constructor copies the shared fields and sets the type, and a
 * like carries no content. The static builders add all comments first and then all likes, and the
 * sorted variant orders the merged list with MessageComparator.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通用型消息体（点赞和评论打包）
 */
public class UniformMessage {
	public static final int MESSAGE_TYPE_COMMENT = 0;
	public static final int MESSAGE_TYPE_LIKE = 1;
	public int type;
	public BaseNote article;
	public UserModel user;
	public int id;
	public long create_time;
	public String content;
	public UniformMessage(BaseComment comment) {
		type = MESSAGE_TYPE_COMMENT;
		article = comment.article;
		id = comment.id;
		user = comment.user;
		this.create_time = comment.create_time;
		content = comment.content;
	}
	
	public UniformMessage(BaseLike like) {
		type = MESSAGE_TYPE_LIKE;
		article = like.article;
		id = like.id;
		user = like.user;
		create_time = like.create_time;
		content = null;
	}
	
	public String getHeader() {
		return (user == null)? null:user.getUrl();
	}
	
	/**
	 * Unlike getHeader, this expects user to be set; BlackListFilter calls it for every message.
	 */
	public int getUserId() {
		return user.getUrlId();
	}
	
	
	public static ArrayList<UniformMessage> getSortedUniformMessageList(MessageContent message) {
		ArrayList<UniformMessage> uniformList = UniformMessage.getUniformMessageList(message);
		MessageComparator comparator = new MessageComparator();
		Collections.sort(uniformList, comparator);
		return uniformList;
		
	}
	
	public static ArrayList<UniformMessage> getUniformMessageList(MessageContent message) {
		ArrayList<UniformMessage> uniformList = new ArrayList<UniformMessage>();
		// A null message gives a null result rather than an empty list.
		if (message == null)
			uniformList = null;
		else {
			List<BaseComment> commentList = message.getComments();
			if (commentList != null) {
				for (BaseComment comment:commentList) {
					UniformMessage uniformItem = new UniformMessage(comment);
					uniformList.add(uniformItem);
				}
			}
			List<BaseLike> likeList = message.getLikes();
			if (likeList != null) {
				for (BaseLike like:likeList) {
					UniformMessage uniformItem = new UniformMessage(like);
					uniformList.add(uniformItem);
				}
			}
		}
		return uniformList;
	}
	
	// 按创建时间从新到旧排序
	static class MessageComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			UniformMessage m1 = (UniformMessage)object1;
			UniformMessage m2 = (UniformMessage)object2;
			// Putting m2 first sorts newer messages first: with create_time 200 for m2 and 100 for
			// m1 the result is positive, so m1 comes after m2.
			return (int)(m2.create_time-m1.create_time);
		}
	}
}
