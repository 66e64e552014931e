package evsaria.foundations.utils;

import android.app.Application;
import android.util.Log;

import evsaria.foundations.AppBase;

/**
 * Crash handler for release builds (AppBase builds it when the config is not in debug mode).
 * It installs itself as the default handler when constructed, logs each crash with the app
 * version and passes it on to the handler that was the default before it.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "GlobalExceptionHandler";

    private final Application application;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public GlobalExceptionHandler(Application application) {
        this.application = application;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // An earlier instance (an earlier start in the same process) is skipped, so handlers do
        // not pile up.
        if (previous instanceof GlobalExceptionHandler) {
            previous = ((GlobalExceptionHandler) previous).previousHandler;
        }
        this.previousHandler = previous;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        int version = AppBase.getInstance() != null ? AppBase.getConfig().getVersion() : 0;
        Log.e(TAG, "Crash in " + application.getPackageName() + " version " + version
                + ", thread " + thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
