/*
 * Data holder for one image: URLs, thumbnail, title, name, local path and string extras.
 */
package net.tortador.lanatus.model;

import java.util.Map;

public class SSJImage extends SSJBaseModel {
	public String image_url;
	public String title;
	public String thumbnail_url;
	public Map<String, String> extra;
	public String file_path;
	public String name;

}
