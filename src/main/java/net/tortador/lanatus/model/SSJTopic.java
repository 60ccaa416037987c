/*
 * Holds one topic's data, as public fields for title, description, counters, type, category, flags
 * and the expert users listed with it. Three URL strings are private and reach callers only
 * through getters that pass each raw value to the inherited getUrl. The two Bitmap fields are
 * transient, so Java serialization and Gson skip them and they must be set again after an object
 * is restored. toString prints a subset of the fields.
 */
package net.tortador.lanatus.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class SSJTopic extends SSJBaseModel {
    private String topic_img_urls, vedio_urls, vedio_img_urls;
    public String topic_desc, topic_title, topic_sub_title, topic_icons, items_jump_url, topic_tags;
    public long topic_id, topic_collected_times, topic_view_pv;
    public Double inserted_timestamp;
    /**
     * Transient, so a serialized or Gson-built topic has both bitmaps null until the caller fills
     * them.
     */
    public transient Bitmap topic_icon, topic_img;
    public int is_my_collection;
    public int topic_type;
    public String topic_type_icon;
    public String topic_cat_desc, topic_cat_icon;
    public ArrayList<String> topic_flag_urls;
    public String share_html_url;
    public String topic_manual_icon;
    public ArrayList<SSJUser> daren_list;

    /**
     * Possible values of topic_type; an object that never has topic_type set stays 0, which
     * matches TOPIC_TYPE_DEFAULT.
     */
    public static int TOPIC_TYPE_DEFAULT = 0, TOPIC_TYPE_JINGXUAN = 1, TOPIC_TYPE_CHIHUO = 2, TOPIC_TYPE_TOUPIAO = 3, TOPIC_TYPE_VIDEO = 4;//类型：0普通 1精选 2吃货志 3投票 4视频

    public SSJTopic() {
        super();
    }

    public String getTopicImgUrl() {
        return getUrl(topic_img_urls);
    }

    public String getVedioImgUrl() {
        return getUrl(vedio_img_urls);
    }

    public String getVedioUrl() {
        return getUrl(vedio_urls);
    }

    /**
     * Any positive value counts as collected; 0 and negative values do not.
     */
    public boolean isCollection() {
        return is_my_collection > 0;
    }

    @Override
    public String toString() {
        // Leaves out the bitmaps, the video URLs, the view count, share_html_url,
        // topic_manual_icon and daren_list.
        return "Topic{" +
                "topic_tags='" + topic_tags + '\'' +
                ", topic_id='" + topic_id + '\'' +
                ", topic_img_urls='" + topic_img_urls + '\'' +
                ", topic_desc='" + topic_desc + '\'' +
                ", topic_title='" + topic_title + '\'' +
                ", topic_sub_title='" + topic_sub_title + '\'' +
                ", topic_icons='" + topic_icons + '\'' +
                ", inserted_timestamp=" + inserted_timestamp +
                ", items_jump_url='" + items_jump_url + '\'' +
                ", topic_collected_times=" + topic_collected_times +
                ", is_my_collection=" + is_my_collection +
                ", topic_type=" + topic_type +
                ", topic_cat_desc=" + topic_cat_desc +
                ", topic_cat_icon=" + topic_cat_icon +
                ", topic_flag_urls=" + topic_flag_urls +
                '}';
    }
}
