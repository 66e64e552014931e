package evsaria.foundations.data.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import evsaria.foundations.AppBase;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails a call at once with NoConnectivityException when the device has no network, instead of
 * waiting for the connect timeout. DataManager reports it, like any transport error, as 408.
 */
public class ConnectivityInterceptor implements Interceptor {

    public static class NoConnectivityException extends IOException {
        public NoConnectivityException() {
            super("Brak połączenia z internetem");
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!isOnline()) {
            throw new NoConnectivityException();
        }
        return chain.proceed(chain.request());
    }

    /**
     * Unknown counts as online (no context yet, or the network state may not be read).
     */
    private boolean isOnline() {
        Context context = AppBase.getAppContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        try {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (SecurityException e) {
            return true;
        }
    }
}
