/* Stand-in for the Xiaomi push SDK's LoggerInterface: where the push client writes its log. */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String msg);

    void log(String msg, Throwable tr);

    void setTag(String tag);
}
