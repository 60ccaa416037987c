/*
 * Immutable width-and-height pair with value equality, a matching hash and a "WxH" string, so it
 * works as a map key.
 */
package unnamed;

public class ImageSize {
    private int width;
    private int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if(obj != null) {
            if(this == obj) {
                eq = true;
            } else if(obj instanceof ImageSize) {
                ImageSize other = (ImageSize)obj;
                eq = this.width == other.width && this.height == other.height;
            }
        }

        return eq;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits and XORs in height; 640x480 gives 41943040 ^ 480 = 41943520.
        return this.height ^ (this.width << 16 | this.width >>> 16);
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }
}
