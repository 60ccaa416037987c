/*
 * One slide whose extra_params JSON text is mapped by Gson onto SSJSlideExtra each time getExtra
 * is called.
 */
package net.tortador.lanatus.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;

public class SSJSlideTopic extends SSJBaseModel {
    public int type;
    public String id;
    public String img_url;

    private String extra_params;

    private SSJSlideExtra extra;

    /**
     * Narrows the base deep copy to this type; a null from the base stays null.
     */
    @Override
    public SSJSlideTopic clone() {
	return (SSJSlideTopic) super.clone();
    }

    /**
     * Returns null when extra_params is null or invalid JSON, and logs parse errors.
     */
    public SSJSlideExtra getExtra() {
	extra = null;

	if (extra_params != null) {
	    try {
		final JSONObject obj = new JSONObject(extra_params);
		final Gson parser = new Gson();
		extra = parser.fromJson(obj.toString(), SSJSlideExtra.class);
	    } catch (final JSONException e) {
		AppLogger.error(e.toString());
	    }
	}

	return extra;
    }

}
