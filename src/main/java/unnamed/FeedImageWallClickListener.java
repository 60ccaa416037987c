package unnamed;

import net.tortador.lanatus.view.SSJFeedImageWall;

/**
 * Passes a tile's image tap on to the wall's item listener, if one is set. The read-only wall
 * has no delete.
 */
public class FeedImageWallClickListener implements SSJFeedImageWall.SSJWallImage.OnImageActionListener {
    private final SSJFeedImageWall wall;

    public FeedImageWallClickListener(SSJFeedImageWall wall) {
        this.wall = wall;
    }

    @Override
    public void onDeleteClick(int position) {
    }

    @Override
    public void onImageClick(int position) {
        SSJFeedImageWall.OnImgItemClickListener listener = SSJFeedImageWall.getOnImgItemClickListener(wall);
        if (listener != null) {
            listener.onImgItemClick(wall, position);
        }
    }
}
