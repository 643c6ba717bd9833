package com.belvarel.NanshaYinXiang.model;

/**
 * The comment list payload: the same count and list as the comments in a message.
 */
public class CommentContent extends CommentDetails {
}
