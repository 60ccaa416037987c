/*
 * One menu entry: a constellation label with three int ids for its image, title image and
 * background colour, all set by the constructor.
 */
package net.tortador.lanatus.model;

public class SSJBoxMenu extends SSJBaseModel {
    public int imageId;
    public int titleImageId;
    public int bgColorId;
    public String constellation;

    public SSJBoxMenu(String constellation, int imageId, int titleImageId, int bgColorId) {
	this.titleImageId = titleImageId;
	this.imageId = imageId;
	this.bgColorId = bgColorId;
	this.constellation = constellation;
    }
}
