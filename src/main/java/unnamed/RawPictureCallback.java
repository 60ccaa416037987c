/*
 * Logs the arrival of the raw-picture callback from Camera.takePicture and otherwise ignores the
 * data and the camera.
 */
package unnamed;

import android.hardware.Camera;
import android.util.Log;

class RawPictureCallback implements Camera.PictureCallback {
    final CameraController controller;
    RawPictureCallback(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Log.i("SSJCamera", "myRawCallback:onPictureTaken...");
    }

}
