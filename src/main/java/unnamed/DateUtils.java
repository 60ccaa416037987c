/*
 * Formats epoch milliseconds with the Chinese locale in the default time zone. It also formats a
 * file's last-modified day, returning "1970-01-01" when the file does not exist.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String formatDate(long millis){
        return formatDate(millis, "yyyy-MM-dd");
    }

    public static String formatDate(long millis, String pattern){
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String formatFileDate(String path){
        File file = new File(path);
        return file.exists()? formatDate(file.lastModified()) : "1970-01-01";
    }
}
