/*
 * Runs a Retrofit Observable on the io scheduler and delivers the result on the Android main
 * thread, turning it into success or failure callbacks. A successful response fills the success
 * callback's value and next-page flag before running it. An error response fills the failure
 * callback's code and message. A thrown error reaches the failure callback with code 408. HTTP 426
 * is dropped silently in both paths.
 */
package evsaria.foundations.data;

import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.exceptions.ExceptionStatusCode;
import evsaria.foundations.utils.BroadcastManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

import retrofit2.Response;

public class DataManager {
    /**
     * With no failure callback, any unsuccessful response other than 426 reaches the
     * RuntimeException branch below.
     */
    public <T> void call(final Observable<Response<T>> call, DataSuccessCallback<T> succCallback) {
        call(call, succCallback, null);
    }

    public <T> void call(final Observable<Response<T>> call, DataSuccessCallback<T> succCallback, DataFailureCallback failureCallback) {
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectionResponse -> {
                    // A successful response with a null success callback does nothing, since the
                    // failure branches below test !isSuccessful().
                    if (connectionResponse.isSuccessful() && succCallback != null) {
                        succCallback.setValue(connectionResponse.body());
                        // The header value "1" sets next page to true, and any other value sets it
                        // to false. If the header is absent, setNextPage is not called at all.
                        if (connectionResponse.headers().get("is_next_page") != null) {
                            succCallback.setNextPage(connectionResponse
                                    .headers()
                                    .get("is_next_page")
                                    .equals("1"));
                        }
                        succCallback.run();
                    }

                    // A 426 response returns before either callback, so callers are never told of
                    // it.
                    if (!connectionResponse.isSuccessful() && connectionResponse.code() == 426) return;

                    if (!connectionResponse.isSuccessful() && failureCallback != null) {
                        failureCallback.setCode(connectionResponse.code());
                        // A JSON error body is passed as raw text to setJsonMessage; the body can
                        // be read only once. Any other error body falls back to the HTTP reason
                        // phrase.
                        if (connectionResponse.errorBody().contentType() != null
                                && connectionResponse.errorBody().contentType().subtype().equals("json")) {
                            failureCallback.setJsonMessage(connectionResponse.errorBody().string());
                        } else {
                            failureCallback.setMessage(connectionResponse.message());
                        }
                        failureCallback.run();
                    } else if (!connectionResponse.isSuccessful()) {
                        throw new RuntimeException(connectionResponse.errorBody().toString());
                    }
                }, throwable -> {
                    // The broadcast signals only timeouts, but the failure callback below runs for
                    // every thrown error that is not a 426.
                    if (throwable instanceof SocketTimeoutException) {
                        BroadcastManager.sendBroadcast("evsaria.android.foundations.timeout");
                    }
                    if (!ExceptionStatusCode.isHttp426Error(throwable)) {
                        if (failureCallback != null) {
                            failureCallback.setMessage(throwable.getMessage());
                            // 408 is set here for any exception. AuthManager.authenticate relies
                            // on this code to decide whether to allow offline login.
                            failureCallback.setCode(408);
                            failureCallback.run();
                        }
                    }
                });
    }
}
