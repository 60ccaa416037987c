/*
 * Extra settings of a slide, parsed by SSJSlideTopic.getExtra; tab_index defaults to -1.
 */
package net.tortador.lanatus.model;

public class SSJSlideExtra extends SSJBaseModel {
    public String click_url = null;
    public int category_id = 0;
    public int depth = 0;
    public int tab_index = -1;
    public SSJTopic topic_detail = null;
}
