/*
 * Handles the JPEG data from Camera.takePicture: it decodes the data, rotates it by -90 degrees
 * and re-encodes it at quality 80 for the listener, then restarts the preview.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;

import java.io.ByteArrayOutputStream;

class JpegPictureCallback implements Camera.PictureCallback {
    final CameraController controller;

    JpegPictureCallback(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Log.i("SSJCamera", "myJpegCallback:onPictureTaken...");
        Bitmap bitmap = null;
        if(data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            bitmap = BitmapRotator.rotateBitmap(bitmap, -90.0F);
            if(this.controller.listener != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                this.controller.listener.onTakePhotoSucc(stream.toByteArray());
            }

            // The stop and start below leave a running preview with previewing set true.
            this.controller.camera.stopPreview();
            this.controller.previewing = false;
        }

        // Runs even when data is null, so after every shot the preview returns and takePhoto works
        // again.
        this.controller.camera.startPreview();
        this.controller.previewing = true;
    }

}
