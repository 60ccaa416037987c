/*
 * Data holder for a topic: id, image URL, title, description and a selectable flag.
 */
package net.tortador.lanatus.model;

public class SSJFeedTopic extends SSJBaseModel {
    public long id;
    public String img_url;
    public String title;
    public String description;
    public int can_be_selected;
}
