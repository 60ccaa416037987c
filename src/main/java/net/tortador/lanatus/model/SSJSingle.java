/*
 * One item entry with price, collection, comment and link fields, whose images are kept in the
 * comma-separated string item_img_urls. getSingleImgUrl and getSingleImgs split that string with
 * the base class helpers. getImages wraps each URL in an SSJImage once and caches the list.
 */
package net.tortador.lanatus.model;

import java.util.ArrayList;

public class SSJSingle extends SSJBaseModel {
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_DAOGOU = 1;
	public static final int TYPE_ZIYING = 2;
	public int item_id;
	public String item_title;
	public int item_order_value;
	public float item_price = 0;
	public float item_high_price = 0;
	public String item_desc;
	public String item_detail_urls;
	public String item_img_urls;
	public int item_is_show;
	// 是否已被收藏
	public int is_my_collection;
	public long item_collected_times;
	public int type;

	public String post_id;

	public ArrayList<SSJUser> daren_list;

	public int is_delete;

	public String update_datetime;

	public String insert_datetime;

	public String item_icon;

	public long item_comment_nums;

	public String item_recommendation;

	public int collect_type;

	public String item_sub_detail;

	public int item_topic_id;

	public String item_click_url;

	public String items_jump_url;

	public String constellation;

	public ArrayList<SSJComment> item_comment_list;

	private ArrayList<SSJImage> images;

	/**
	 * Only image_url is set on each SSJImage. The list is built once, so later changes to
	 * item_img_urls are not reflected.
	 */
	public ArrayList<SSJImage> getImages() {

		if (images == null && item_img_urls != null) {
			images = new ArrayList<SSJImage>();
			String[] urls = getSingleImgs();
			for (int i = 0; i < urls.length; i++) {
				SSJImage image = new SSJImage();
				image.image_url = urls[i];
				images.add(image);
			}
		}

		return images;

	}

	public String getSingleImgUrl() {
		return getUrl(item_img_urls);
	}

	public String[] getSingleImgs() {
		return getUrls(item_img_urls);
	}

	/**
	 * Any nonzero is_my_collection counts as collected.
	 */
	public boolean isCollected() {
		return is_my_collection != 0;
	}

}
