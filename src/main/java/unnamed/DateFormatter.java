package unnamed;

/**
 * Relative time of a server timestamp in seconds: "刚刚", "N分钟前", "N小时前", "N天前", then the
 * date.
 */
public class DateFormatter {

    public static String formatTime(long timeInSeconds) {
        long seconds = System.currentTimeMillis() / 1000 - timeInSeconds;
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 60 * 60) {
            return seconds / 60 + "分钟前";
        } else if (seconds < 24 * 60 * 60) {
            return seconds / (60 * 60) + "小时前";
        } else if (seconds < 7 * 24 * 60 * 60) {
            return seconds / (24 * 60 * 60) + "天前";
        }
        return AppUtil.formatTime(timeInSeconds * 1000, AppUtil.datePattern);
    }
}
