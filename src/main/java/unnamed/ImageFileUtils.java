/*
 * Returns a path for a new JPEG named "multi_image_" plus a second-resolution timestamp; the file
 * itself is not created. The path is in the public Pictures directory when external storage is
 * mounted, and in the app cache directory otherwise. Two calls within the same second give the
 * same path.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片文件的工具类
 */
public class ImageFileUtils {
    /**
     * 创建图片文件地址
     */
    public static File createImageFile(Context context) {
        // 创建图片文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "multi_image_" + timeStamp;

        File storageDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            storageDir = context.getCacheDir();
        }
        return new File(storageDir, imageFileName + ".jpg");
    }
}
