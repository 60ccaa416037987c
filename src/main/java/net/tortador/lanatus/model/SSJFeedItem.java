/*
 * One feed post whose extra, open_iid_list and img_url_list hold JSON text. That text is parsed on
 * first use into a JSONObject, SSJGoods and SSJImage lists, each cached in its own field.
 * getImageSize reads width and height from the parsed extra, and feedItemAuthor builds an SSJUser
 * from the post's author fields.
 */
package net.tortador.lanatus.model;

import com.google.gson.Gson;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageSize;

public class SSJFeedItem extends SSJBaseModel {

    public static int FEED_ITEM_NONE_IMG_MODE = 0;
    public static int FEED_ITEM_SINGLE_IMG_MODE = 1;
    public static int FEED_ITEM_MULTIPLE_IMG_MODE = 2;
    public static int FEED_ITEM_VIDEO_MODE = 3;

    public String _id;
    public String title;

    public ArrayList<SSJGoods> goodses;

    public String avatar;
    public String description;
    public String extra;
    public int like_count;
    public String vedio_url_list;
    public String nickname;
    public String img_url_list;
    public String share_html_url;
    public int comment_count;

    public String open_iid_list;

    public String post_manual_icon;
    public String comment_list;
    public int open_iid_count;
    public String occupation;
    public int is_my_like;
    public int is_concerned;
    public long post_topic_id;
    public String post_topic_title;
    public String post_topic_description;
    public long insert_datetime;
    public long update_datetime;
    public long add_to_topic_id;
    public String add_to_topic_title;
    public int add_to_topic;
    public int add_to_topic_type;
    public String uiid;

    public int post_topic;
    public int mode;

    // 私有的辅助成员

    private ArrayList<SSJImage> images;

    /**
     * Built once by feedItemAuthor; later changes to the author fields are not copied into it.
     */
    private SSJUser author = null;

    private JSONObject extraInfo;

    /**
     * The first call fixes the author from the current field values and context; later calls
     * return the same SSJUser and ignore the context argument.
     */
    public SSJUser feedItemAuthor(Context context) {
	if (author == null) {
	    author = new SSJUser(context);
	    author.uiid = uiid;
	    author.nickname = nickname;
	    author.avatar = avatar;
	    author.is_concerned = is_concerned;
	    author.occupation = occupation;
	}

	return author;
    }

    /**
     * If extra is not valid JSON, the exception is swallowed and extraInfo stays null, so the next
     * call parses again.
     */
    public JSONObject getExtraInfo() {
	if (extraInfo == null && extra != null) {
	    try {
		extraInfo = new JSONObject(extra);
	    } catch (JSONException e) {

	    }
	}
	return extraInfo;
    }

    /**
     * The list is created before parsing, so a JSON error partway keeps the items parsed so far
     * cached with no retry. Gson maps each element onto SSJGoods by field name.
     */
    public ArrayList<SSJGoods> getGoodses() {
	if (goodses == null && open_iid_list != null) {
	    try {
		goodses = new ArrayList<SSJGoods>();
		JSONArray ja = new JSONArray(open_iid_list);
		Gson parser = new Gson();
		for (int i = 0; i < ja.length(); i++) {
		    JSONObject obj = ja.getJSONObject(i);
		    SSJGoods good = parser.fromJson(obj.toString(), SSJGoods.class);
		    goodses.add(good);
		}

	    } catch (JSONException e) {

	    }
	}
	return goodses;

    }

    /**
     * Returns null when there is no parsed extra. Height is read after width, so {"width":640}
     * gives 640 by 0, and a missing width leaves both at 0.
     */
    public ImageSize getImageSize() {
	JSONObject extra = getExtraInfo();
	ImageSize is = null;
	if (extra != null) {
	    int width = 0;
	    int height = 0;
	    try {
		width = extra.getInt("width");
		height = extra.getInt("height");
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    is = new ImageSize(width, height);
	    return is;
	}

	return is;

    }

    /**
     * Uses the same caching and partial-failure behaviour as getGoodses, mapping each element onto
     * SSJImage.
     */
    public ArrayList<SSJImage> getImages() {
	if (images == null && img_url_list != null) {
	    try {
		images = new ArrayList<SSJImage>();
		JSONArray ja = new JSONArray(img_url_list);
		Gson parser = new Gson();
		for (int i = 0; i < ja.length(); i++) {
		    JSONObject obj = ja.getJSONObject(i);
		    SSJImage img = parser.fromJson(obj.toString(), SSJImage.class);
		    images.add(img);
		}

	    } catch (JSONException e) {

	    }
	}
	return images;

    }

}
