/*
 * Adds JSON Accept and Content-type headers, a client-version header and a bearer token to every
 * outgoing request. On a 401 from any path without a "refresh" segment, it fetches a new token
 * through AuthService and retries the request once. Refreshes are serialised by locking on the
 * shared OkHttpClient object, so concurrent 401s refresh one after another. A 426 sends an
 * upgrade-required broadcast, and that response is still returned to the caller.
 */
package evsaria.foundations.data.remote;

import android.text.TextUtils;

import evsaria.foundations.AppBase;
import evsaria.foundations.data.AuthService;
import evsaria.foundations.data.response.AuthResponse;
import evsaria.foundations.utils.BroadcastManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DataCallInterceptor implements Interceptor {

    private static final String HEADER_ACCEPT_JSON = "Accept";
    private static final String HEADER_CONTENT_TYPE = "Content-type";
    private static final String HEADER_CLIENT_VERSION = "client-version";
    public static final String HEADER_AUTH = "Authorization";

    /**
     * Reads the token at call time. builder.header() replaces any earlier value, so calling this
     * again after a refresh swaps the Authorization header on the same builder.
     */
    private void setAuthHeader(Request.Builder builder) {
        String accessToken = AppBase.getPreferences().getAccessToken();

        builder.header(HEADER_ACCEPT_JSON, "application/json");
        builder.header(HEADER_CONTENT_TYPE, "application/json");
        builder.header(HEADER_CLIENT_VERSION, Integer.toString(AppBase.getConfig().getVersion()));

        if(!TextUtils.isEmpty(accessToken)) {
            builder.header(HEADER_AUTH, "Bearer " + accessToken);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        setAuthHeader(requestBuilder);

        Response response = chain.proceed(requestBuilder.build());

        // Checks the path of the request actually sent. The refresh call runs through this same
        // interceptor, so for a path like /auth/refresh a 401 is returned as is instead of
        // starting another refresh.
        boolean isRefresh = response.request().url().pathSegments().contains("refresh");

        if (response.code() == 401 && !isRefresh) {
            // The nested refresh request re-enters intercept on the same thread. Java monitors are
            // reentrant, so that inner call can take this lock again.
            synchronized (DataOkHttpClient.getInstance().getOkHttpClient()) {
                AuthService authService = DataConnection.getService(AuthService.class);
                // execute() is synchronous on the interceptor's thread, and an IOException from it
                // propagates out of intercept.
                retrofit2.Response<AuthResponse> authResponse = authService.refreshToken().execute();

                // Retrofit gives a null body for a non-2xx reply, so a failed refresh takes the
                // else branch.
                if (authResponse.body() != null) {
                    String newAccessToken = authResponse.body().token;
                    AppBase.getPreferences().putAccessToken(newAccessToken);
                    setAuthHeader(requestBuilder);
                } else {
                    // The stored token is cleared, so later requests carry no Authorization
                    // header. This retry still carries the header that was set before the first
                    // attempt.
                    AppBase.getPreferences().putAccessToken(null);
                }

                // Only one retry is made; its response is returned whatever its code. The 401 is
                // closed first: OkHttp makes no new request while a response is still open.
                response.close();
                return chain.proceed(requestBuilder.build());
            }
        } else if (response.code() == 426) {
            // HTTP 426 means Upgrade Required.
            BroadcastManager.sendBroadcast("evsaria.android.foundations.upgrade_required");
        }

        return response;
    }

}
