/*
 * Turns the first preview frame that arrives after takePhoto into rotated JPEG bytes for the
 * listener; all other frames are ignored.
 */
package unnamed;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

class PreviewFrameCallback implements Camera.PreviewCallback {
    final CameraController controller;

    PreviewFrameCallback(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.controller.takingPhoto) {
            // Cleared before converting, so one request yields at most one photo; a null frame
            // drops the request.
            this.controller.takingPhoto = false;
            if (data != null) {
                Bitmap bmp = this.controller.yuvToBitmap(data, camera);
                if (bmp == null) {
                    // A frame that does not convert is skipped; the next frame is taken instead.
                    this.controller.takingPhoto = true;
                    return;
                }
                // Uses the same -90 degree rotation and quality 80 as JpegPictureCallback, so both
                // capture paths deliver alike.
                bmp = BitmapRotator.rotateBitmap(bmp, -90.0F);
                if (this.controller.listener != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    this.controller.listener.onTakePhotoSucc(baos.toByteArray());
                }
            }
        }

    }
}
