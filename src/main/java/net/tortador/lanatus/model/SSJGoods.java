/*
 * Data holder for one goods item with integer prices. getPicUrl falls back to the first
 * comma-separated entry of pics when pic_url is unset.
 */
package net.tortador.lanatus.model;

public class SSJGoods extends SSJBaseModel {

    public int id;
    public String title;
    public int collect_type;
    public String pic_url;
    public int price;
    public int promotion_price;
    public String pics;
    public int shot_type;
    public int tk_item;
    public int is_my_collection;
    public long item_collected_times;
    public String auction_id;
    public int volume;
    public int tag_id;
    public String item_jump_url;
    public String seller_nick;

    /**
     * The fallback is stored in pic_url, so it is computed only once.
     */
    public String getPicUrl() {
	// 以第一张图为准
	if (pic_url == null & pics != null) {
	    pic_url = pics.split(",")[0];
	}
	return pic_url;
    }

}
