/*
 * Summary of a note: title, author, cover, times and counts, with a publish state kept as one of
 * four strings. Callers read and write that state either as a boolean or as an int code, and both
 * views share the same status field, which starts as the edit string. The nested comparator sorts
 * notes newest first.
 */
package com.belvarel.NanshaYinXiang.model;

import java.io.Serializable;
import java.util.Comparator;

public class BaseNote implements Serializable, Cloneable {

    protected int id;
    protected String title;
    protected UserModel user;
    protected BaseImage cover;
    protected long update_time;
    protected long create_time;
    protected int comment_count;
    protected int like_count;
    protected int read_count;
    protected String status;
    /**
     * Int codes for the four states; setNoteState and getNoteState map each one to and from the
     * strings below.
     */
    public static final int NOTE_SATE_ACTD = 1;
    public static final int NOTE_SATE_EDIT = 0;
    public static final int NOTE_SATE_UPLOADING = 2;
    public static final int NOTE_SATE_ERROR = 3;
    private final String NOTE_STATE_ACTD_STRING = "actd";
    private final String NOTE_STATE_EDIT_STRING = "edit";
    private final String NOTE_STATE_UPLOADING_STRING = "uploading";
    private final String NOTE_STATE_ERROR_STRING = "error";

    public BaseNote() {
        status = NOTE_STATE_EDIT_STRING;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCover(BaseImage cover) {
        this.cover = cover;
    }

    public void setDate(long date) {
        update_time = date;
    }

    public void setCommentCount(int count) {
        comment_count = count;
    }

    public void setLikeCount(int count) {
        like_count = count;
    }

    public void setState(Boolean state) {
        // True sets the published string and false the edit string, so a note in the uploading or
        // error state loses that state on any call here.
        status = state ? NOTE_STATE_ACTD_STRING : NOTE_STATE_EDIT_STRING;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return user.getUrlId();
    }

    public String getUserNick() {
        return user.getNick();
    }

    public String getUserURL() {
        return user.getUrl();
    }

    /**
     * Returns the author's update date, not this note's update_time, which getDate returns; throws
     * if no user is set.
     */
    public long getUpdate() {
        return user.getUpdateDate();
    }

    public BaseImage getCover() {
        return cover;
    }

    public long getDate() {
        return update_time;
    }

	public long getCreateDate() {
		return create_time;
	}
	
	public void setCreateDate(long time) {
		create_time=time;
	}

    public int getCommentCount() {
        return comment_count;
    }

    public int getLikeCount() {
        return like_count;
    }

    public int getBrowseCount() {
        return read_count;
    }

    /**
     * True only for the published string; edit, uploading and error all read as false.
     */
    public Boolean getState() {
        return status.equals(NOTE_STATE_ACTD_STRING);
    }

    public String getUrlWithUpdateTime() {
        return user.getUrl();
    }

    public void setNoteState(int state) {

        // Codes outside 0 to 3 leave the status unchanged.
        switch (state) {
            case NOTE_SATE_ACTD:
                status = NOTE_STATE_ACTD_STRING;

                break;
            case NOTE_SATE_EDIT:
                status = NOTE_STATE_EDIT_STRING;
                break;
            case NOTE_SATE_UPLOADING:
                status = NOTE_STATE_UPLOADING_STRING;
                break;
            case NOTE_SATE_ERROR:
                status = NOTE_STATE_ERROR_STRING;
                break;
            default:
                break;
        }
    }

    public int getNoteState() {
        // Checks the four strings in turn and returns -1 when status matches none; a null status
        // throws here.
        return status.equals(NOTE_STATE_ACTD_STRING) ? NOTE_SATE_ACTD : status
                .equals(NOTE_STATE_EDIT_STRING) ? NOTE_SATE_EDIT : status
                .equals(NOTE_STATE_UPLOADING_STRING) ? NOTE_SATE_UPLOADING
                : status.equals(NOTE_STATE_ERROR_STRING) ? NOTE_SATE_ERROR
                : -1;
    }

    @Override
    public Object clone() {
        Object result = null;
        try {
            result = super.clone();
        } catch (CloneNotSupportedException e) {

        }

        return result;
    }

    // Orders notes newest first by creation time
    public static class BaseNoteComparator implements Comparator {

        @Override
        public int compare(Object LeftValue, Object RightVale) {
            BaseNote Left = (BaseNote) LeftValue;
            BaseNote Right = (BaseNote) RightVale;
            // Right before left makes a larger create_time sort first, e.g. times 200 and 100
            // order as 200 then 100; Long.compare avoids the overflow that subtracting two longs
            // could give.
            return Long.compare(Right.create_time, Left.create_time);
        }
    }
}
