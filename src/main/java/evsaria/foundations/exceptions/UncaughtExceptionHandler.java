package evsaria.foundations.exceptions;

import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions: logs the crash and passes it on to the handler that
 * was the default before it, which ends the process as usual.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "UncaughtException";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public UncaughtExceptionHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // An earlier instance (an earlier start in the same process) is skipped, so handlers do
        // not pile up.
        if (previous instanceof UncaughtExceptionHandler) {
            previous = ((UncaughtExceptionHandler) previous).previousHandler;
        }
        this.previousHandler = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName() + " (" + context.getPackageName() + ")", throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
