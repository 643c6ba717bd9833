/*
 * Groups comments, likes and message details with paging fields; getComments, getLikes and
 * getMessageCount read through to the comment and like parts and throw if either is absent.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.List;

public class MessageContent {

	protected CommentDetails comment;
	protected LikeDetails like;
	protected int count;
	protected int start;
	protected List<MessageDetails> list;

	public List<BaseComment> getComments() {
		return comment.getComments();
	}

	public List<BaseLike> getLikes() {
		return like.getLikes();
	}
	public int getMessageCount() {
		return comment.count + like.count;
	}

	public int getCount() {
		return count;
	}
	public int getIndex() {
		return start;
	}
	public List<MessageDetails> getMessages() {
		return list;
	}
}
