/*
 * Waits about one second off the calling thread and then opens the camera; an interrupt cuts the
 * wait short, but the camera is still opened.
 */
package unnamed;

class CameraOpenThread extends Thread {
    final CameraController controller;

    CameraOpenThread(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.controller.openCamera();
    }
}
