package unnamed;

import net.tortador.lanatus.view.SSJImageWall_V1;

/**
 * Passes a tile's image tap on to the wall's item listener, if one is set. The read-only wall
 * has no delete.
 */
public class ImageWallV1ClickListener implements SSJImageWall_V1.SSJWallImage.OnImageActionListener {
    private final SSJImageWall_V1 wall;

    public ImageWallV1ClickListener(SSJImageWall_V1 wall) {
        this.wall = wall;
    }

    @Override
    public void onDeleteClick(int position) {
    }

    @Override
    public void onImageClick(int position) {
        SSJImageWall_V1.OnImgItemClickListener listener = SSJImageWall_V1.getOnImgItemClickListener(wall);
        if (listener != null) {
            listener.onImgItemClick(wall, position);
        }
    }
}
