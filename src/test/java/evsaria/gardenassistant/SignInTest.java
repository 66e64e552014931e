/*
 * Tests the sign-in flows and the token handling behind them under Robolectric. The UI tests drive
 * the login screen's fields and buttons and wait for it to finish with an OK result through the
 * logIn helper. The token tests work on AuthManager and the stored preferences directly. The last
 * two tests change the API base URL through pointApiAt, which rebuilds the services so later calls
 * use it. One points at a server whose tokens expire after two seconds, the other at a local port
 * with nothing listening.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import evsaria.foundations.AppBase;
import evsaria.foundations.activities.LoginActivity;
import evsaria.foundations.activities.fragments.ForgetPasswordDialogFragment;
import evsaria.foundations.data.AuthManager;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.model.User;
import evsaria.gardenassistant.activities.SplashActivity;
import evsaria.gardenassistant.activities.StartupActivity;
import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import stubs.server.BackendServer;

/**
 * Sign up, log in, log out and password reset, and the sign-in rules: a refreshed token
 * after a 401, an offline start only when allowed, the wizard's login offered to guests alone.
 */
public class SignInTest extends AppTestCase {

    /** A guest signs up from the wizard's login button, logs out, and logs in again. */
    @Test
    public void signsUpFromTheWizardThenLogsOutAndIn() {
        // startApp returns the intent of the first screen, the wizard, which is launched as a
        // guest.
        StartupActivity wizard = launch(StartupActivity.class, startApp());
        tap(wizard, R.id.startLoginButton);
        LoginActivity signUp = launch(LoginActivity.class, awaitStarted());
        // The login screen starts in login mode; this switch shows the display name and repeated
        // password fields of sign-up.
        tap(signUp, R.id.login_switch_mode_button);
        // nanoTime makes the address unique per run, so a repeated sign-up never meets an account
        // that already exists.
        String email = "jan." + System.nanoTime() + "@example.com";
        field(signUp, R.id.login_email).setText(email);
        field(signUp, R.id.login_display_name).setText("Jan");
        field(signUp, R.id.login_password).setText(PASSWORD);
        field(signUp, R.id.login_password_repeat).setText(PASSWORD);
        tap(signUp, R.id.login_button);
        waitFor("the sign-up", signUp::isFinishing);
        // Success is read from the finished screen's result code, not only from the logged user.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        User user = AuthManager.getInstance().getLoggedUser();
        assertTrue(user.isInRole("user"));
        assertEquals("Jan", user.display_name);

        AuthManager.getInstance().logout();
        // Logging out must clear the stored access token as well as the logged user.
        assertNull(AppBase.getPreferences().getAccessToken());
        assertNull(AuthManager.getInstance().getLoggedUser());
        // Logging out starts the login screen, and that started intent is launched here.
        LoginActivity login = launch(LoginActivity.class, awaitStarted());
        logIn(login, email, PASSWORD);
        assertEquals(email, AuthManager.getInstance().getLoggedUser().email);
    }

    /** A forgotten password is reset from the login screen, and the new one logs in. */
    @Test
    public void resetsAForgottenPasswordFromTheLoginScreen() {
        String email = signUp("Ewa");
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        tap(login, R.id.login_forget_password_button);
        idle();
        // The reset form is a dialog fragment found by its tag after idle has committed it.
        View form = ((DialogFragment) login.getFragmentManager().findFragmentByTag(ForgetPasswordDialogFragment.TAG)).getView();
        field(form, R.id.email).setText(email);
        field(form, R.id.password).setText("nowe-haslo");
        field(form, R.id.password_repeat).setText("nowe-haslo");
        form.findViewById(R.id.save_button).performClick();
        // The reset is done when the login form's e-mail field holds the reset address, so that
        // field is polled as the signal.
        waitFor("the e-mail on the login form", () -> email.equals(field(login, R.id.login_email).getText().toString()));

        logIn(login, email, "nowe-haslo");
        assertEquals(email, AuthManager.getInstance().getLoggedUser().email);
    }

    /** Only a guest is offered the wizard's login button. */
    @Test
    public void wizardOffersLoginToGuestsOnly() {
        StartupActivity guestWizard = launch(StartupActivity.class, startApp());
        assertTrue(guestWizard.findViewById(R.id.startLoginButton).isShown());

        signUp("Ola");
        StartupActivity userWizard = launch(StartupActivity.class, new Intent(app(), StartupActivity.class));
        assertEquals(View.INVISIBLE, userWizard.findViewById(R.id.startLoginButton).getVisibility());
    }

    /** An access token that expired while the app was open is refreshed after the 401, and the call goes through. */
    @Test
    public void refreshesAnExpiredTokenAndRepeatsTheCall() throws Exception {
        // The property is set only around this server's start, so only this server issues
        // two-second tokens; clearing it keeps other servers on their default. Port 0 lets it pick
        // any free port.
        System.setProperty("backend.tokenTtl", "2");
        BackendServer shortLived = BackendServer.start(0);
        System.clearProperty("backend.tokenTtl");
        try {
            pointApiAt(shortLived.getApiUrl());
            signInWithGarden("Działka");
            String expired = AppBase.getPreferences().getAccessToken();
            // 2100 ms passes the two-second lifetime, so the next call meets an expired token and
            // a 401.
            Thread.sleep(2100);

            assertEquals("Działka", call(service().getAvailableGardens()).get(0).getName());
            // The call succeeded and the stored token changed, so the refresh happened and the
            // call was repeated with the new token.
            assertNotEquals(expired, AppBase.getPreferences().getAccessToken());
        } finally {
            // Stopped in finally so a failing assertion does not leave the server running.
            shortLived.stop();
        }
    }

    /** The unforced refresh, with no refresh token in its body, renews the stored tokens too. */
    @Test
    public void refreshesTheStoredTokensUnforced() {
        signUp("Adam");
        String refreshToken = AppBase.getPreferences().getRefreshToken();
        // A one-slot array lets both callbacks write the outcome from their lambdas.
        String[] outcome = {null};
        AuthManager.getInstance().authenticate(() -> outcome[0] = "signed in", new DataFailureCallback() {
            @Override
            public void run() {
                outcome[0] = "failed " + getCode();
            }
        }, false);
        waitFor("the refresh", () -> outcome[0] != null);
        assertEquals("signed in", outcome[0]);
        // A new stored refresh token shows that this refresh renewed the tokens too.
        assertNotEquals(refreshToken, AppBase.getPreferences().getRefreshToken());
    }

    /** An error reply with no content type reaches the failure callback with its own code. */
    @Test
    public void reportsAnUntypedErrorWithItsOwnCode() {
        DataFailureCallback failure = new DataFailureCallback();
        // The error body is created with a null media type, so the reply has no content type.
        new DataManager().call(Observable.just(Response.error(502, ResponseBody.create(null, "Bad gateway"))), null, failure);
        // The failure callback's code stays 0 until it runs, so a nonzero code marks its arrival.
        waitFor("the failure", () -> failure.getCode() != 0);
        assertEquals(502, failure.getCode());
    }

    /** With the backend unreachable (a 408), a stored valid token starts the app only when offline login is allowed. */
    @Test
    public void startsOfflineOnlyWhenAllowed() throws Exception {
        startApp();
        // The socket is closed when the try block ends, leaving a loopback port with nothing
        // listening, so requests to it cannot connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            pointApiAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }

        SplashActivity splash = launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        waitFor("the sign-in error", () -> splash.findViewById(R.id.splash_retry_button).isShown());
        // Without offline login the splash screen shows the sign-in failure with a retry button
        // and starts nothing.
        assertEquals(splash.getString(R.string.splash_sign_in_failed), field(splash, R.id.splash_message).getText().toString());
        assertNull(nextStarted());

        AppBase.getConfig().setAllowOfflineLogin(true);
        tap(splash, R.id.splash_retry_button);
        // With offline login allowed, retrying with the stored token moves on to the wizard.
        assertEquals(StartupActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    private static void logIn(LoginActivity login, String email, String password) {
        field(login, R.id.login_email).setText(email);
        field(login, R.id.login_password).setText(password);
        tap(login, R.id.login_button);
        // The login screen finishes only after the login call returns.
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    private static void pointApiAt(String url) {
        AppBase.getConfig().setApiUrl(url);
        // Without rebuilding the services the new base URL would not be used by later calls.
        DataConnection.recreateServices();
    }
}
