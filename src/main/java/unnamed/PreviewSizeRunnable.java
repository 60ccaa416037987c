/*
 * Reports the width-to-height ratio of the chosen preview size to the listener; startPreview posts
 * it to the UI thread, and 1280x720 gives about 1.778.
 */
package unnamed;

import android.hardware.Camera;

class PreviewSizeRunnable implements Runnable {
    private final Camera.Size size;
    final CameraController controller;

    PreviewSizeRunnable(CameraController controller, Camera.Size size) {
        this.controller = controller;
        this.size = size;
    }

    @Override
    public void run() {
        if (this.controller.listener != null) {
            float ratio = (float)this.size.width / (float)this.size.height;
            this.controller.listener.onCameraPreviewRatio(ratio);
        }

    }
}
