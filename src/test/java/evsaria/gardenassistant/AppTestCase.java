package evsaria.gardenassistant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.function.BooleanSupplier;

import evsaria.foundations.data.AuthManager;
import evsaria.foundations.data.AuthService;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataOkHttpClient;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.model.User;
import evsaria.gardenassistant.activities.DashboardActivity;
import evsaria.gardenassistant.activities.SplashActivity;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.request.GardenResponse;
import evsaria.gardenassistant.data.request.PurchasedProductsResponse;
import evsaria.gardenassistant.model.Garden;
import io.reactivex.Observable;
import retrofit2.Response;
import stubs.server.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs in-process on a free port and the app's API
 * url points at it; each test starts with a fresh App (fresh preferences, so a new guest).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("api.url", backend.getApiUrl());
    }

    /** Lets the requests a test leaves running end here, so that no reply reaches the next test. */
    @After
    public void finishRequests() throws InterruptedException {
        waitFor("the requests to end", () -> DataOkHttpClient.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        Thread.sleep(50);
        idle();
    }

    protected static App app() {
        return (App) App.getInstance();
    }

    /** Runs the main looper until the condition holds; network replies arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent awaitStarted() {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Clicks the view and returns the intent of the screen it starts. */
    protected static Intent clickToStart(View view) {
        while (nextStarted() != null) {
            // drops what was started before
        }
        view.performClick();
        return awaitStarted();
    }

    protected static Intent clickToStart(Activity activity, int viewId) {
        return clickToStart(activity.findViewById(viewId));
    }

    /** The texts of the visible text views under the view, one a line. */
    protected static String shown(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first text view under the view that shows exactly the text, else null. */
    protected static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <A extends Activity> A launch(Class<A> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Starts the app from its launcher and returns the intent of the screen it opens. */
    protected static Intent startApp() {
        launch(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return awaitStarted();
    }

    protected static GardenAssistantService service() {
        return DataConnection.getService(GardenAssistantService.class);
    }

    /** A blocking call through the app's own REST service. */
    protected static <T> T call(Observable<Response<T>> request) {
        Response<T> response = request.blockingFirst();
        if (!response.isSuccessful()) {
            fail("HTTP " + response.code() + " " + response.message());
        }
        return response.body();
    }

    /** Signs in as a guest through the launcher and makes a selected garden in Mazowsze. */
    protected static Garden signInWithGarden(String name) {
        startApp();
        Garden garden = new Garden();
        garden.setName(name);
        garden.setState("mazowieckie");
        garden.setArea("warszawski zachodni");
        garden.setCity("Łomianki");
        garden.setSurface(300);
        GardenResponse stored = call(service().storeGarden(0, garden));
        assertNotNull(stored.garden);
        app().setSelectedGardenId(stored.garden.getId());
        return stored.garden;
    }

    protected static final String PASSWORD = "tajne123";

    /** Signs the current guest up (its gardens go along) as a user named so, and logs in; returns the e-mail. */
    protected static String signUp(String name) {
        String email = name.toLowerCase() + "." + System.nanoTime() + "@example.com";
        User user = new User(email, PASSWORD);
        user.display_name = name;
        call(DataConnection.getService(AuthService.class).signup(user));
        final boolean[] done = new boolean[1];
        AuthManager.getInstance().login(new User(email, PASSWORD), () -> done[0] = true, new DataFailureCallback());
        waitFor("the login", () -> done[0]);
        return email;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static TextView field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    protected static TextView field(View root, int id) {
        return root.findViewById(id);
    }

    /** Clicks a view after checking that the user can see it. */
    protected static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(screen.getResources().getResourceEntryName(id) + " is not shown", view.isShown());
        view.performClick();
    }

    /** Picks an item of the screen's toolbar menu after checking that the menu holds it. */
    protected static void chooseMenuItem(Activity screen, int id) {
        MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
        assertTrue(screen.getResources().getResourceEntryName(id) + " is not in the menu", item != null && item.isVisible());
        shadowOf(screen).clickMenuItem(id);
    }

    /** Hands the result the callee finished with to the caller that started it for a result. */
    protected static void returnResult(Activity caller, Intent started, Activity callee) {
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Opens the dashboard and waits until its garden card has loaded. */
    protected static DashboardActivity openDashboard() {
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent(app(), DashboardActivity.class));
        String loading = dashboard.getString(R.string.dashboard_loading);
        waitFor("the garden card", () -> !loading.equals(field(dashboard, R.id.dashboard_garden_name).getText().toString()));
        return dashboard;
    }

    /** Test code alone may set a product as paid: it stores the purchase in the backend. */
    protected static void ownProduct(String productId) {
        PurchasedProductsResponse purchases = new PurchasedProductsResponse();
        purchases.addPurchase(productId, "test-token-" + productId, "test-order", new Date(System.currentTimeMillis() + 86400000L), 1, false);
        call(service().storePurchases(purchases));
    }
}
