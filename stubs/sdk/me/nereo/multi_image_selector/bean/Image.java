/* Small replacement for the image selector's Image bean: one picture on the device. */
package me.nereo.multi_image_selector.bean;

public class Image {
    public String path;

    public Image(String path) {
        this.path = path;
    }
}
