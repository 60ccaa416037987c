/*
 * One comment with author and reply-target fields; isMe compares its uiid with the current user's
 * uiid from SSJContext.
 */
package net.tortador.lanatus.model;

import net.tortador.lanatus.core.SSJContext;

public class SSJComment extends SSJBaseModel {

    public String avatar;
    public String content;
    public String nickname;
    public String uiid;
    public String feed_id;
    public long insert_datetime;
    public String reply_uid;
    public String reply_nickname;
    public String key;

    /**
     * Writes the fallback into nickname, so later direct reads of the field also see it.
     */
    public String getDisplayName() {
	if (nickname == null || nickname.isEmpty()) {
	    nickname = "唔唔屋美食成员";
	}
	return nickname;
    }

    public boolean isMe() {
	SSJUser me = SSJContext.getsShareInstance().getMe();
	return (me != null && me.uiid != null && uiid != null && me.uiid.equals(uiid));
    }
}
