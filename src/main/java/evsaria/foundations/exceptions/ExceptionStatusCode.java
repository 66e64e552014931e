package evsaria.foundations.exceptions;

import retrofit2.HttpException;

/**
 * Reads HTTP status codes out of errors thrown by Retrofit calls.
 */
public class ExceptionStatusCode {

    public static final int HTTP_UPGRADE_REQUIRED = 426;

    /**
     * True when the error is an HTTP error with status 426 (the server wants a newer client).
     */
    public static boolean isHttp426Error(Throwable throwable) {
        return throwable instanceof HttpException
                && ((HttpException) throwable).code() == HTTP_UPGRADE_REQUIRED;
    }
}
