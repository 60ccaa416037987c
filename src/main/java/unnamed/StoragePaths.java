/*
 * Resolves app directories: a named folder on external storage when it is mounted, otherwise the
 * app cache directory. The log and photo paths are built on first request, their directories
 * created, and the paths kept in static fields. Later calls return the stored path even if the
 * mount state has changed.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

import net.tortador.lanatus.SSJApplication;

public class StoragePaths {
    private static String photoDir = null;
    private static String logDir = null;

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getStorageRootDir() {
        // Both branches end with a separator, so subfolder names can be appended directly.
        return isExternalStorageMounted() ? Environment.getExternalStorageDirectory().toString() + File.separator + "lanatus" + File.separator : SSJApplication.getAppContext().getCacheDir().toString() + File.separator;
    }

    public static String getLogDir() {
        if(logDir == null) {
            logDir = getStorageRootDir() + "logs" + File.separator;
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return logDir;
    }

    public static String getPhotoDir() {
        if(photoDir == null) {
            photoDir = getStorageRootDir() + "photos" + File.separator;
            File dir = new File(photoDir);
            if(!dir.exists()) {
                dir.mkdirs();
                dir.mkdirs();
            }
        }

        return photoDir;
    }
}
