package evsaria.foundations.utils;

import android.app.Application;

import evsaria.foundations.exceptions.UncaughtExceptionHandler;

/**
 * Crash handler for release builds (AppBase builds it when the config is not in debug mode): it
 * installs itself as the default handler when constructed, logs each crash and passes it on to
 * the handler that was the default before it.
 */
public class GlobalExceptionHandler extends UncaughtExceptionHandler {

    public GlobalExceptionHandler(Application application) {
        super(application);
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
