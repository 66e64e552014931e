/*
 * Holds the app's single authentication state: the logged-in User in memory, with the tokens kept
 * in AppBase preferences. Each login path (credentials, id, anonymous) and the token refresh in
 * authenticate follow the same chain. The server response is checked, the tokens are stored,
 * getCurrentUser loads auth/me into loggedUser, and only then is the caller's success runnable
 * run. A Firebase token registration is fired at the same time and is not awaited. Logout clears
 * the stored tokens and the user, then opens a login screen.
 */
package evsaria.foundations.data;

import android.content.Intent;

import com.auth0.android.jwt.JWT;

import evsaria.foundations.AppBase;
import evsaria.foundations.activities.LoginActivity;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.AuthResponse;
import evsaria.foundations.model.User;

public class AuthManager {
    private User loggedUser;
    private static AuthManager instance;

    private AuthManager() {
    }

    /**
     * The accessor is synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /**
     * loggedUser is assigned before the caller's runnable runs, so getLoggedUser() already returns
     * the new user inside onSuccessCallback. Failures go straight to the caller's failure
     * callback.
     */
    private void getCurrentUser(Runnable onSuccessCallback, DataFailureCallback onFailureCallback) {
        DataManager dataManager = new DataManager();
        DataSuccessCallback succCallback = new DataSuccessCallback<User>() {
            @Override
            public void run() {
                loggedUser = getValue();
                onSuccessCallback.run();
            }
        };

        dataManager.call(DataConnection.getService(AuthService.class).getUser(), succCallback, onFailureCallback);
    }

    /**
     * Refreshes the tokens. With no stored access token it fails at once and sends no request. If
     * isForced is true, the stored refresh token is sent in the body; otherwise the body is empty.
     */
    public void authenticate(Runnable onAuthSuccess, DataFailureCallback onAuthFailure, boolean isForced) {
        if (AppBase.getPreferences().getAccessToken() == null) {
            onAuthFailure.run();
            return;
        }

        DataManager dataManager = new DataManager();

        DataSuccessCallback succCallback = new DataSuccessCallback<AuthResponse>() {
            @Override
            public void run() {
                AuthResponse response = getValue();

                // A successful HTTP status with an empty body is treated as a failure, and nothing
                // is stored.
                if (response == null) {
                    onAuthFailure.run();
                    return;
                }

                AppBase.getPreferences().putAccessToken(response.token);
                AppBase.getPreferences().putRefreshToken(response.refreshToken);
                getCurrentUser(onAuthSuccess, onAuthFailure);
                // This is started right after the auth/me request is issued. It is not chained
                // after it, so the two requests run concurrently.
                addFirebaseToken();
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                // DataManager sets code 408 for any thrown network error except a 426 one, not
                // only for timeouts. With offline login allowed and an unexpired stored token, the
                // caller succeeds without getCurrentUser, so loggedUser keeps its previous value,
                // which is null after a fresh start.
                if (getCode() == 408 && AppBase.getConfig().getAllowOfflineLogin() && isTokenValid()) {
                    onAuthSuccess.run();
                    return;
                }
                onAuthFailure.run();
            }
        };

        if (isForced) {
            AuthResponse auth = new AuthResponse();
            auth.refreshToken = AppBase.getPreferences().getRefreshToken();
            dataManager.call(DataConnection.getService(AuthService.class).refreshTokenObservable(auth), succCallback, failureCallback);
        } else {
            dataManager.call(DataConnection.getService(AuthService.class).refreshTokenObservable(new AuthResponse()), succCallback, failureCallback);
        }
    }

    /**
     * Both callbacks are null, so the result of the registration is ignored. The instance id
     * getter is called, but its result is not used.
     */
    private void addFirebaseToken(){
        DataManager dataManager = new DataManager();
        String firebaseToken = AppBase.getConfig().getFirebaseToken();
        AppBase.getConfig().getInstanceId();
        dataManager.call(DataConnection.getService(AuthService.class).addFirebaseToken(firebaseToken), null, null);
    }

    public void logout() {
        // The tokens are cleared before the login screen starts, so isTokenValid() returns false
        // from then on.
        AppBase.getPreferences().putAccessToken(null);
        AppBase.getPreferences().putRefreshToken(null);
        loggedUser = null;

        Intent intent;
        if (AppBase.getConfig().getLoginActivity() != null) {
            intent = new Intent(AppBase.getAppContext(), AppBase.getConfig().getLoginActivity());
        } else {
            intent = new Intent(AppBase.getAppContext(), LoginActivity.class);
        }
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppBase.getAppContext().startActivity(intent);
    }

    public void loginById(User user, Runnable onAuthSuccess, DataFailureCallback onAuthFailure) {
        DataManager dataManager = new DataManager();

        DataSuccessCallback succCallback = new DataSuccessCallback<AuthResponse>() {
            @Override
            public void run() {
                AuthResponse response = getValue();
                if (response == null) {
                    onAuthFailure.run();
                    return;
                }
                AppBase.getPreferences().putAccessToken(response.token);
                AppBase.getPreferences().putRefreshToken(response.refreshToken);
                // Unlike anonymousLogin and authenticate, both the id and credential logins also
                // store the response context. They also rebuild the services after the new values
                // are stored and before the auth/me request is created.
                AppBase.getPreferences().putContext(response.context);
                DataConnection.recreateServices();
                getCurrentUser(onAuthSuccess, onAuthFailure);
                addFirebaseToken();
            }
        };

        dataManager.call(DataConnection.getService(AuthService.class).loginById(user), succCallback, onAuthFailure);
    }

    public void login(User user, Runnable onAuthSuccess, DataFailureCallback onAuthFailure) {
        DataManager dataManager = new DataManager();

        DataSuccessCallback succCallback = new DataSuccessCallback<AuthResponse>() {
            @Override
            public void run() {
                AuthResponse response = getValue();
                if (response == null) {
                    onAuthFailure.run();
                    return;
                }
                AppBase.getPreferences().putAccessToken(response.token);
                AppBase.getPreferences().putRefreshToken(response.refreshToken);
                AppBase.getPreferences().putContext(response.context);
                DataConnection.recreateServices();
                getCurrentUser(onAuthSuccess, onAuthFailure);
                addFirebaseToken();
            }
        };

        dataManager.call(DataConnection.getService(AuthService.class).login(user), succCallback, onAuthFailure);
    }

    public boolean isAnnonymousLogin() {
        return loggedUser == null || loggedUser.email.contains("@null.null");
    }

    public User getLoggedUser() {
        return loggedUser;
    }

    public void anonymousLogin(Runnable onAuthSuccess, DataFailureCallback onAuthFailure) {

        // A missing or empty secret key throws before any request is made, so the failure callback
        // is not called in that case.
        if (AppBase.getConfig().getSecretKey() == null || AppBase.getConfig().getSecretKey().isEmpty()) {
            throw new SecurityException("ANONYMOUS_SECRET_NOT_FOUND");
        }

        // The instance id is sent twice: as the username in the body and as the path segment of
        // the request below.
        User userData = new User("", AppBase.getConfig().getSecretKey());
        userData.username = AppBase.getConfig().getInstanceId();

        DataManager dataManager = new DataManager();

        DataSuccessCallback succCallback = new DataSuccessCallback<AuthResponse>() {
            @Override
            public void run() {
                AuthResponse response = getValue();
                if (response == null) {
                    onAuthFailure.run();
                    return;
                }
                // Only the access token is stored here; the refresh token and context from the
                // response are not saved on this path.
                AppBase.getPreferences().putAccessToken(response.token);
                getCurrentUser(onAuthSuccess, onAuthFailure);
                addFirebaseToken();
            }
        };

        dataManager.call(DataConnection.getService(AuthService.class).anonymousLogin(AppBase.getConfig().getInstanceId(), userData), succCallback, onAuthFailure);
    }

    public boolean isTokenValid() {
        if (AppBase.getPreferences().getAccessToken() == null) {
            return false;
        }
        JWT jwt = new JWT(AppBase.getPreferences().getAccessToken());
        // The JWT library treats the token as expired 10 seconds of leeway after its exp claim, so
        // a token whose exp has just passed still counts as valid for those 10 seconds.
        boolean isExpired = jwt.isExpired(10);
        return !isExpired;
    }
}
