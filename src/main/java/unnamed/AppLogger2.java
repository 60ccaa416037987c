package unnamed;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AppLogger2 {
    /**
     * Accepts a Class or any instance. A Class logs under its own name, anything else under its
     * runtime class name, and null throws NullPointerException.
     */
    public static void debug3(Object clazz, String msg) {
        if(clazz.getClass() == Class.class) {
            debug2(((Class)clazz).getName(), msg);
        } else {
            debug2(clazz.getClass().getName(), msg);
        }

    }

    /**
     * The key is used directly as the log4j logger name.
     */
    public static void debug2(String key, String msg) {
        Logger log = Logger.getLogger(key);
        log.debug(msg);
    }

    public static void info3(Object clazz, String msg) {
        if(clazz.getClass() == Class.class) {
            info2(((Class)clazz).getName(), msg);
        } else {
            info2(clazz.getClass().getName(), msg);
        }

    }

    public static void info2(String key, String msg) {
        Logger log = Logger.getLogger(key);
        log.info(msg);
    }

    public static void warn3(Object clazz, String msg) {
        if(clazz.getClass() == Class.class) {
            warn2(((Class)clazz).getName(), msg);
        } else {
            warn2(clazz.getClass().getName(), msg);
        }

    }

    public static void warn4(String msg) {
        warn2("tortador", msg);
    }

    public static void warn2(String key, String msg) {
        Logger log = Logger.getLogger(key);
        log.warn(msg);
    }

    public static void error4(String msg) {
        error2("tortador", msg);
    }

    public static void error3(Object clazz, String msg) {
        if(clazz.getClass() == Class.class) {
            error2(((Class)clazz).getName(), msg);
        } else {
            error2(clazz.getClass().getName(), msg);
        }

    }

    public static void error2(String key, String msg) {
        Logger log = Logger.getLogger(key);
        log.error(msg);
    }

    /**
     * Writes a file named "normal" in the log directory at INFO and above, with no logcat output,
     * and keeps the existing configuration.
     */
    public static void initFileLogging() {
        LogConfigurator logcat = new LogConfigurator();
        logcat.setFileName(StoragePaths.getLogDir() + "normal");
        logcat.setRootLevel(Level.INFO);
        logcat.setLevel("org.apache", Level.INFO);
        logcat.setUseLogCatAppender(false);
        logcat.setResetConfiguration(false);
        // Pattern fields: date, level padded to 5, last two logger-name segments, line number,
        // message.
        logcat.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        // 3145728 = 3 * 1024 * 1024 bytes, a 3 MiB size limit.
        logcat.setMaxFileSize(3145728L);
        logcat.configure();
    }
}
