/*
 * Data holder for one reply: content, image, post id, title and the replied-to user.
 */
package net.tortador.lanatus.model;

public class SSJReply extends SSJBaseModel {

    public String content;

    public String image_url;

    public String post_id;
    public String title;

    public String reply_uid;

    public String reply_nickname;
}
