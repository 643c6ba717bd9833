/*
 * Pairs a comment's text with the user who wrote it and the note it belongs to; name, URL and user
 * id are read through to the user, and the note id through to the note, so those getters need both
 * set.
 */
package com.belvarel.NanshaYinXiang.model;

public class BaseComment {
    protected int id;
    protected long create_time;
    protected UserModel user;
    protected String content;
    protected BaseNote article;

    public BaseComment(UserModel user, String text) {
        this.user = user;
        content = text;
    }

    public int getNoteId() {
        return article.id;
    }

    public BaseNote getNote() {
        return article;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return user.getNick();
    }

    public String getUrl() {
        return user.getUrl();
    }

    public int getUserId() {
        return user.getUrlId();
    }

    public long getDate() {
        return create_time;
    }

    public String getText() {
        return content;
    }

    public String getUrlWithUpdateTime() {
        return user.getUrl();
    }
}
