/*
 * Drives the front camera behind a SurfaceView. openCameraDelayed starts a thread that waits a
 * second and calls openCamera, which opens the camera and hands it to startPreview. startPreview
 * picks picture and preview sizes through CameraParams, sets focus and starts the preview. Frames
 * then flow to PreviewFrameCallback, which turns the first frame after takePhoto into JPEG bytes
 * for the CameraListener. Destroying the surface calls releaseCamera. The camera, previewing,
 * ratio and released fields are shared by these synchronized methods and by the callback classes.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraController implements SurfaceHolder.Callback{
    private SurfaceView surfaceView;
    /**
     * Read again from the camera on each start; after a successful start it holds the sizes the
     * camera reports it applied.
     */
    private Camera.Parameters parameters;
    /**
     * May be null; every use in these classes checks it first.
     */
    CameraListener listener;
    private SurfaceHolder surfaceHolder;
    private Activity activity;
    /**
     * True only between a successful startPreview and a stopPreview in releaseCamera or
     * JpegPictureCallback; takePhoto does nothing while it is false.
     */
    boolean previewing = false;
    /**
     * Null until openCamera succeeds and again after releaseCamera; the callback classes read it
     * directly.
     */
    Camera camera;
    /**
     * Width-to-height target for size selection, with -1 meaning none. No supported size has a
     * negative ratio, so -1 never matches and CameraParams falls back to the middle size.
     */
    private float ratio = -1;
    // Set by takePhoto(); the next preview frame is delivered as the photo
    boolean takingPhoto = false;
    /**
     * Handlers for Camera.takePicture; JpegPictureCallback also restarts the preview after the
     * shot.
     */
    Camera.PictureCallback rawCallback = new RawPictureCallback(this);
    Camera.ShutterCallback shutterCallback = new ShutterLogCallback(this);
    Camera.PictureCallback jpegCallback = new JpegPictureCallback(this);
    // Set by releaseCamera and cleared by openCameraDelayed, so that a delayed open that comes
    // after the surface is gone leaves the camera closed.
    private boolean released = false;

    public CameraController(SurfaceView surfaceView, CameraListener listener, Activity act) {
        this.surfaceView = surfaceView;
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering this class ties the camera's lifetime to the surface through
        // surfaceDestroyed.
        this.surfaceHolder.addCallback(this);
        this.listener = listener;
        this.activity = act;
    }

    /**
     * Runs on whichever thread calls it, often CameraOpenThread, holding the lock that
     * releaseCamera takes. Any exception from opening or from startPreview is reported through
     * onCameraOpenFailed. Does nothing once the camera was released since openCameraDelayed.
     */
    final synchronized void openCamera() {
        if (this.released) {
            return;
        }
        Log.i("SSJCamera", "Camera open....");
        try{
            // Passes the front-facing constant as the camera id; a failure throws into the catch
            // below.
            this.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            Log.i("SSJCamera", "Camera open over....");
            // Passes the stored ratio, which is -1 after construction or releaseCamera, so a fresh
            // open uses the fallback sizes.
            this.startPreview(this.surfaceHolder, this.ratio);
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onCameraOpenFailed();
            }

        }

    }

    public Bitmap yuvToBitmap(byte[] yuv, Camera camera) {
        // The size comes from the controller's camera field, so yuv must be an NV21 frame of the
        // current preview size.
        Camera.Size size = this.camera.getParameters().getPreviewSize();
        try {
            YuvImage image = new YuvImage(yuv, ImageFormat.NV21, size.width, size.height, null);
            if(image != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Compresses the whole frame at JPEG quality 80 and decodes those bytes back into
                // a Bitmap; any exception gives null, which PreviewFrameCallback retries on the
                // next frame.
                image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, stream);
                Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                stream.close();
                return bmp;
            }
        } catch (Exception e) {
            AppLogger.error("SSJCamera", "Error:" + e.getMessage());
        }

        return null;
    }

    public synchronized void openCameraDelayed() {
        // A releaseCamera during the thread's one-second wait sets this again, so the pending open
        // is skipped.
        this.released = false;
        (new CameraOpenThread(this)).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceCreated does not reopen the camera, so after this only a new openCameraDelayed
        // brings it back.
        this.releaseCamera();
    }

    /**
     * A call made while previewing restarts the preview. With no camera, this does nothing.
     */
    public synchronized void startPreview(SurfaceHolder surfaceHolder, float ratio) {
        Log.i("SSJCamera", "doStartPreview...");
        if(this.previewing) {
            // Stops the running preview and starts it again with the new settings.
            this.camera.stopPreview();
            this.previewing = false;
            // Recurses once: previewing is now false, so this call takes the else branch.
            this.startPreview(surfaceHolder, ratio);
        } else {
            if(this.camera == null) {
                return;
            }

            // The parameters are read, edited and written back in one setParameters call below.
            this.parameters = this.camera.getParameters();
            this.parameters.setPictureFormat(ImageFormat.JPEG);
            int picture_width = 800;
            CameraParams.getInstance().logPictureSizes(this.parameters);
            CameraParams.getInstance().logPreviewSizes(this.parameters);
            // Both sizes aim for at least 800 pixels wide at the given ratio; with ratio -1
            // nothing matches and the middle of the width-sorted list is used.
            Size picSize = CameraParams.getInstance().findPictureSize(this.parameters.getSupportedPictureSizes(), ratio, picture_width);
            this.parameters.setPictureSize(picSize.width, picSize.height);
            int preview_width = 800;
            Size preSize = CameraParams.getInstance().findPreviewSize(this.parameters.getSupportedPreviewSizes(), ratio, preview_width);
            this.parameters.setPreviewSize(preSize.width, preSize.height);
            // Rotates only the displayed preview; frame bytes keep their orientation, and both
            // capture paths rotate their bitmap by -90 degrees.
            this.camera.setDisplayOrientation(90);
            // The listener gets the chosen preview ratio on the UI thread, possibly before the
            // preview has started.
            this.activity.runOnUiThread(new PreviewSizeRunnable(this, preSize));
            CameraParams.getInstance().logFocusModes(this.parameters);
            // Continuous-video focus is set only when supported; otherwise the camera keeps its
            // current focus mode.
            if(this.parameters.getSupportedFocusModes().contains("continuous-video")) {
                this.parameters.setFocusMode("continuous-video");
            }

            this.camera.setParameters(this.parameters);

            try {
                // Installs the frame callback that serves takePhoto before the preview starts.
                this.camera.setPreviewCallback(new PreviewFrameCallback(this));
                this.camera.setPreviewDisplay(surfaceHolder);
                this.camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
                if (this.listener != null) {
                    this.listener.onCameraOpenFailed();
                }
                // On this path previewing stays false and ratio is unchanged, so takePhoto stays
                // inert.
                return;
            }

            this.previewing = true;
            // Saved only after a successful start, so a restart through the previewing branch
            // reuses it.
            this.ratio = ratio;
            // Read again so the log shows the sizes the camera applied.
            this.parameters = this.camera.getParameters();
            Log.i("SSJCamera", "最终设置:PreviewSize--With = " + this.parameters.getPreviewSize().width + "Height = " + this.parameters.getPreviewSize().height);
            Log.i("SSJCamera", "最终设置:PictureSize--With = " + this.parameters.getPictureSize().width + "Height = " + this.parameters.getPictureSize().height);
        }
    }

    public synchronized void releaseCamera() {
        this.released = true;
        if(this.camera != null) {
            // Detaches the frame callback before stopping and releasing.
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.previewing = false;
            // Reset so the next open goes back to the fallback sizes.
            this.ratio = -1.0F;
            this.camera.release();
            this.camera = null;
        }

    }

    /**
     * Only arms a flag: the photo is the next preview frame, not a Camera.takePicture shot, and
     * arrives through onTakePhotoSucc.
     */
    public void takePhoto() {
        if(this.previewing && this.camera != null) {
            this.takingPhoto = true;
        }

    }

    /**
     * onCameraPreviewRatio runs on the UI thread with the preview's width over height;
     * onTakePhotoSucc gets JPEG bytes rotated -90 degrees; onCameraOpenFailed covers open and
     * preview errors.
     */
    public interface CameraListener {
        void onCameraOpenFailed();

        void onCameraPreviewRatio(float ratio);

        void onTakePhotoSucc(byte[] data);
    }

    public static class CameraParams {
        private static CameraParams instance = null;
        private CameraParams.SizeComparator sizeComparator = new CameraParams.SizeComparator();

        private CameraParams() {
        }

        /**
         * Creates the shared instance on the first call and returns that instance afterwards.
         */
        public static CameraParams getInstance() {
            if(instance == null) {
                instance = new CameraParams();
                return instance;
            } else {
                return instance;
            }
        }

        // Smallest size at least targetWidth wide with a matching ratio, else the middle entry
        public Size findPreviewSize(List<Size> sizes, float targetRatio, int targetWidth) {
            int bestIdx = 0;
            // Sorts the caller's list in place, ascending by width.
            Collections.sort(sizes, this.sizeComparator);
            Iterator iterator = sizes.iterator();

            while(iterator.hasNext()) {
                Size size = (Size)iterator.next();
                if(size.width >= targetWidth && this.isRatioMatch(size, targetRatio)) {
                    Log.i("CamParaUtil", "PreviewSize:w = " + size.width + "h = " + size.height);
                    break;
                }

                ++bestIdx;
            }

            // bestIdx reaches sizes.size() only when no entry matched. Example: 7 sizes with no
            // match give index 3. An empty list gives index 0, and get throws.
            if(bestIdx == sizes.size()) {
                bestIdx = sizes.size() / 2;
            }

            return sizes.get(bestIdx);
        }

        public void logPreviewSizes(Camera.Parameters parameters) {
            List sizes = parameters.getSupportedPreviewSizes();

            for(int i = 0; i < sizes.size(); ++i) {
                Size size = (Size)sizes.get(i);
                Log.i("CamParaUtil", "previewSizes:width = " + size.width + " height = " + size.height);
            }

        }

        public boolean isRatioMatch(Size size, float ratio) {
            float decRatio = (float)size.width / (float)size.height;
            // Example: 1280x720 gives 1.778, which matches a 16:9 target of 1.778 but not a 4:3
            // target of 1.333; the window is ±0.03.
            return Math.abs(decRatio - ratio) <= 0.03;
        }

        /**
         * Same rule as findPreviewSize: the smallest matching width of at least targetWidth,
         * otherwise the middle entry.
         */
        public Size findPictureSize(List<Size> sizes, float targetRatio, int targetWidth) {
            int bestSizeIdx = 0;
            Collections.sort(sizes, this.sizeComparator);
            Iterator iterator = sizes.iterator();

            while(iterator.hasNext()) {
                Size size = (Size)iterator.next();
                if(size.width >= targetWidth && this.isRatioMatch(size, targetRatio)) {
                    Log.i("CamParaUtil", "PictureSize : w = " + size.width + "h = " + size.height);
                    break;
                }

                ++bestSizeIdx;
            }

            if(bestSizeIdx == sizes.size()) {
                bestSizeIdx = sizes.size() / 2;
            }

            return sizes.get(bestSizeIdx);
        }

        public void logPictureSizes(Camera.Parameters parameters) {
            List sizes = parameters.getSupportedPictureSizes();

            for(int i = 0; i < sizes.size(); ++i) {
                Size size = (Size)sizes.get(i);
                Log.i("CamParaUtil", "pictureSizes:width = " + size.width + " height = " + size.height);
            }

        }

        public void logFocusModes(Camera.Parameters parameters) {
            Iterator iterator = parameters.getSupportedFocusModes().iterator();

            while(iterator.hasNext()) {
                String focusMode = (String)iterator.next();
                Log.i("CamParaUtil", "focusModes--" + focusMode);
            }

        }

        /**
         * Orders by width only; equal widths compare as 0, and since Collections.sort is stable
         * they keep their incoming order.
         */
        public class SizeComparator implements Comparator {
            public int compareSize(Size lhs, Size rhs) {
                return lhs.width == rhs.width?0:(lhs.width > rhs.width?1:-1);
            }

            @Override
            public int compare(Object object, Object object1) {
                return this.compareSize((Size)object, (Size)object1);
            }
        }
    }
}
