package unnamed;

import android.util.Log;

import net.tortador.lanatus.SSJApplication;

/**
 * Both overloads write to Logcat at debug level under the same fixed tag.
 */
public class AppLogger implements Logger {

    final SSJApplication app;

    public AppLogger(SSJApplication app) {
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
}
