/* Stand-in for the Xiaomi push SDK's Logger: holds the app's logger for the push client. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    private Logger() {
    }

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String msg) {
        if (logger != null) {
            logger.log(msg);
        }
    }
}
