/*
 * Lazily builds a single OkHttpClient with a 10 s connect timeout, a 2 min read timeout and a 3
 * min write timeout. It adds two application interceptors, which run in the order added:
 * ConnectivityInterceptor first, then DataCallInterceptor. Retrofit uses this same object, and
 * DataCallInterceptor locks on it, so it must stay one instance.
 */
package evsaria.foundations.data.remote;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class DataOkHttpClient {

    private static DataOkHttpClient instance;
    private OkHttpClient okHttpClient = null;

    public static synchronized DataOkHttpClient getInstance() {
        if (instance == null) {
            instance = new DataOkHttpClient();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(10, TimeUnit.SECONDS);
            httpClient.readTimeout(2, TimeUnit.MINUTES);
            httpClient.writeTimeout(3, TimeUnit.MINUTES);

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

            httpClient.addInterceptor(new ConnectivityInterceptor());
            // Runs after ConnectivityInterceptor, so the auth headers and the token refresh apply
            // only to requests that one passes on.
            httpClient.addInterceptor(new DataCallInterceptor());

            okHttpClient = httpClient.build();
        }

        return okHttpClient;
    }

}
