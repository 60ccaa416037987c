package unnamed;

import net.tortador.lanatus.view.SSJImageWall;

/**
 * Passes a tile's image and delete taps on to the wall's listener, with the tile's position.
 */
public class ImageWallClickListener implements SSJImageWall.SSJWallImage.ItemListener {
    private final SSJImageWall wall;

    public ImageWallClickListener(SSJImageWall wall) {
        this.wall = wall;
    }

    @Override
    public void onImageClick(int index) {
        SSJImageWall.getListener(wall).onImageItemClick(wall, index);
    }

    @Override
    public void onDeleteClick(int index) {
        SSJImageWall.getListener(wall).onDeleteItemClick(wall, index);
    }
}
