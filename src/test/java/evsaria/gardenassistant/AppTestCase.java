package evsaria.gardenassistant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.function.BooleanSupplier;

import evsaria.foundations.data.remote.DataConnection;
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

    /** Test code alone may set a product as paid: it stores the purchase in the backend. */
    protected static void ownProduct(String productId) {
        PurchasedProductsResponse purchases = new PurchasedProductsResponse();
        purchases.addPurchase(productId, "test-token-" + productId, "test-order", new Date(System.currentTimeMillis() + 86400000L), 1, false);
        call(service().storePurchases(purchases));
    }
}
