/*
 * Logs the shutter moment during Camera.takePicture and does nothing else.
 */
package unnamed;

import android.hardware.Camera;
import android.util.Log;

class ShutterLogCallback implements Camera.ShutterCallback {
    final CameraController controller;

    ShutterLogCallback(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onShutter() {
        Log.i("SSJCamera", "myShutterCallback:onShutter...");
    }

}
