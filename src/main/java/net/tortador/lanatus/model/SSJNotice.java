/*
 * Data holder for one notification; notice_type starts at TYPE_DEFAULT, and the TYPE constants 0
 * to 5 name the kinds. args is kept as a JSONObject.
 */
package net.tortador.lanatus.model;

import org.json.JSONObject;

public class SSJNotice extends SSJBaseModel {

	public final static int TYPE_DEFAULT = 0;

	public final static int TYPE_FOLLOW = 1;

	public final static int TYPE_COMMENT = 2;

	public final static int TYPE_COLLECT_TOPIC = 3;

	public final static int TYPE_ADD_TO_TOPIC = 4;

	public final static int TYPE_COLLECT_ITEM = 5;

	public String avatar = "";
	public String nickname = "";
	public int uid;
	public String uiid;
	public int notice_type = TYPE_DEFAULT;
	public long insert_datetime;
	public JSONObject args;

}
