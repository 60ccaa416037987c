/*
 * Image-loader listener bound to one wall tile. Start, success and cancel keep
 * SimpleImageLoadingListener's empty behaviour, and only a failed load acts.
 */
package unnamed;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tortador.lanatus.R;
import net.tortador.lanatus.view.SSJImageWall;

/**
 * A wall tile whose remote picture fails to load shows the photo placeholder.
 */
public class WallImageLoadListener extends SimpleImageLoadingListener {
    private final SSJImageWall.SSJWallImage wallImage;

    public WallImageLoadListener(SSJImageWall.SSJWallImage wallImage) {
        this.wallImage = wallImage;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The placeholder goes on the tile's own ImageView, taken from the tile rather than from
        // the view argument.
        SSJImageWall.SSJWallImage.getImageView(wallImage).setImageResource(R.mipmap.bg_photo);
    }
}
