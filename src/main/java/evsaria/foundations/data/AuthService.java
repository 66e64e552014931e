/*
 * Retrofit declaration of the authentication endpoints, all relative to the base URL used by
 * DataConnection. Every method but refreshToken returns an Observable of the full Response, which
 * DataManager.call consumes so it can read status codes, headers and error bodies.
 */
package evsaria.foundations.data;

import evsaria.foundations.data.request.PasswordResetRequest;
import evsaria.foundations.data.response.AuthResponse;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.model.User;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AuthService {

    @POST("auth/me")
    Observable<Response<User>> getUser();

    @POST("auth/mobile-login")
    Observable<Response<AuthResponse>> login(@Body User user);

    @POST("auth/id-login")
    Observable<Response<AuthResponse>> loginById(@Body User user);

    /**
     * Same path as refreshToken(). The body carries the old refresh token, or is empty.
     */
    @POST("auth/refresh")
    Observable<Response<AuthResponse>> refreshTokenObservable(@Body AuthResponse oldToken);

    /**
     * This is the only method that returns a Call rather than an Observable, so it cannot be
     * passed to DataManager.call. It sends no body.
     */
    @POST("auth/refresh")
    Call<AuthResponse> refreshToken();

    @POST("auth/me/update")
    Observable<Response<User>> updateUser(@Body User request);

    @POST("auth/signup")
    Observable<Response<User>> signup(@Body User request);

    @POST("auth/password_reset")
    Observable<Response<StatusRequest>> passwordReset(@Body PasswordResetRequest passwordResetRequest);

    /**
     * The instance id forms the last path segment, and the credentials go in the body.
     */
    @POST("auth/anonymous_login/{id}")
    Observable<Response<AuthResponse>> anonymousLogin(@Path("id") String instanceId, @Body User body);

    /**
     * The token is sent as a path segment of a GET request, not in a body.
     */
    @GET("auth/firebase/add_token/{token}")
    Observable<Response<String>> addFirebaseToken(@Path("token") String token);
}
