package unnamed;

import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

import net.tortador.lanatus.SSJApplication;

/**
 * The push SDK's logger: both overloads write to Logcat at debug level under the same fixed tag.
 */
public class PushLogger implements LoggerInterface {

    final SSJApplication app;

    public PushLogger(SSJApplication app) {
        this.app = app;
    }

    @Override
    public void log(String msg) {
        Log.d("example.app", msg);
    }

    @Override
    public void log(String msg, Throwable tr) {
        Log.d("example.app", msg, tr);
    }

    @Override
    public void setTag(String tag) {
    }
}
