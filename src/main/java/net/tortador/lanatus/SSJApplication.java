/*
 * Sets up the process-wide state that other code reaches through static getters: the application
 * context, a push-click handler and a shared background executor. onCreate fills the context and
 * handler. It then starts file logging, image loading and the SSJContext singleton, installs the
 * push logger and registers for push. Until onCreate runs, getAppContext and getHandler return
 * null.
 */
package net.tortador.lanatus;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.receiver.MiPushMessageReceiver;

import unnamed.PushLogger;
import unnamed.AppLogger;

/**
 * Holds the application context, the main-looper handler for push clicks and a background
 * executor; sets up image loading, logging, push and the shared SSJContext at start.
 */
public class SSJApplication extends Application {
    private static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

    private static Context appContext;
    private static Handler handler;
    /**
     * Created when the class loads, so getExecutor works even before onCreate. A cached pool makes
     * new threads on demand and reuses idle ones.
     */
    private static Executor executor = Executors.newCachedThreadPool();

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static Executor getExecutor() {
        return executor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not the Application object itself, is stored, so holders of it
        // do not keep an Activity alive.
        appContext = getApplicationContext();
        handler = new MiPushMessageReceiver.PushMessageHandler(appContext);
        AppLogger.initFileLogging();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        SSJContext.shareInstance(this);
        // The push logger is installed before registerPush, so logging from registration already
        // goes through PushLogger.
        Logger.setLogger(this, new PushLogger(this));
        MiPushClient.registerPush(this, MIPUSH_APP_ID, MIPUSH_APP_KEY);
    }
}
