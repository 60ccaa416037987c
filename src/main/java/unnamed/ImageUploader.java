package unnamed;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

public class ImageUploader {
    private static ImageUploader instance = null;
    UploadManager client = null;
    private boolean started = false;

    private ImageUploader() {
        this.initClient();
    }

    /**
     * Double-checked creation under the class lock.
     */
    public static ImageUploader getInstance() {
        if(instance == null) {
            synchronized(ImageUploader.class) {
                if(instance == null) {
                    instance = new ImageUploader();
                }
            }
        }

        return instance;
    }

    private void initClient() {
        this.client = new UploadManager();
    }

    // Fetches an upload token first, then uploads the bytes with it
    public void upload(byte[] photo, UpCompletionHandler callback, UploadFinishListener finishListener) {
        // The client is rebuilt only if it was cleared; the constructor normally sets it.
        if(this.client == null) {
            this.initClient();
        }

        // The photo bytes and both listeners wait in the handler until the token arrives.
        QiniuApi.getQiniuToken(new UploadResponseHandler(this, photo, callback, finishListener));
    }

}
