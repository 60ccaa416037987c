/*
 * Static wrappers over log4j that pick a logger by name and log at debug, info, warn or error. The
 * Object overloads derive the logger name from the caller, and the one-argument warn and error use
 * a fixed "tortador" logger. initFileLogging sets up file output for these loggers.
 */
package unnamed;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AppLogger {
    public static void debug(Object source, String msg) {
        // Passing a Class such as Foo.class logs under Foo's name. Any other object logs under its
        // runtime class name, never under java.lang.Class.
        if(source.getClass() == Class.class) {
            debug(((Class)source).getName(), msg);
        } else {
            debug(source.getClass().getName(), msg);
        }

    }

    /**
     * The name is used directly as the log4j logger name.
     */
    public static void debug(String name, String msg) {
        Logger log = Logger.getLogger(name);
        log.debug(msg);
    }

    public static void info(Object source, String msg) {
        if(source.getClass() == Class.class) {
            info(((Class)source).getName(), msg);
        } else {
            info(source.getClass().getName(), msg);
        }

    }

    public static void info(String name, String msg) {
        Logger log = Logger.getLogger(name);
        log.info(msg);
    }

    public static void warn(Object source, String msg) {
        if(source.getClass() == Class.class) {
            warn(((Class)source).getName(), msg);
        } else {
            warn(source.getClass().getName(), msg);
        }

    }

    public static void warn(String msg) {
        warn("tortador", msg);
    }

    public static void warn(String name, String msg) {
        Logger log = Logger.getLogger(name);
        log.warn(msg);
    }

    public static void error(String msg) {
        error("tortador", msg);
    }

    public static void error(Object source, String msg) {
        if(source.getClass() == Class.class) {
            error(((Class)source).getName(), msg);
        } else {
            error(source.getClass().getName(), msg);
        }

    }

    public static void error(String name, String msg) {
        Logger log = Logger.getLogger(name);
        log.error(msg);
    }

    public static void initFileLogging() {
        LogConfigurator configurator = new LogConfigurator();
        // Output goes to a file named "normal" in the log directory. The INFO root level drops
        // debug messages, logcat output is off, and each file is capped at 3 * 1024 * 1024 =
        // 3145728 bytes.
        configurator.setFileName(StoragePaths.getLogDir() + "normal");
        configurator.setRootLevel(Level.INFO);
        configurator.setLevel("org.apache", Level.INFO);
        configurator.setUseLogCatAppender(false);
        configurator.setResetConfiguration(false);
        // Each line holds the date, the level padded to five characters, the last two category
        // segments, the source line and the message.
        configurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        configurator.setMaxFileSize(3L * 1024 * 1024);
        configurator.configure();
    }
}
