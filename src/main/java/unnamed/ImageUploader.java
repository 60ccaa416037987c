package unnamed;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.net.URI;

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
        // The upload host follows the API host when lanatus.api.base points it at a test server.
        String base = System.getProperty("lanatus.api.base");
        if (base == null) {
            this.client = new UploadManager();
        } else {
            URI uri = URI.create(base);
            this.client = new UploadManager(new Configuration.Builder()
                    .zone(new FixedZone(new String[]{uri.getAuthority()}))
                    .useHttps("https".equals(uri.getScheme()))
                    .build());
        }
    }

    // Fetches an upload token first, then uploads the bytes with it
    public void upload(byte[] photo, UpCompletionHandler callback, UploadOptions options) {
        // The client is rebuilt only if it was cleared; the constructor normally sets it.
        if(this.client == null) {
            this.initClient();
        }

        // The photo bytes, callback and options wait in the handler until the token arrives.
        QiniuApi.getQiniuToken(new UploadResponseHandler(this, photo, callback, options));
    }

}
