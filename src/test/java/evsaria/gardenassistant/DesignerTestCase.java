package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import evsaria.gardenassistant.activities.garden_project.GardenProjectActivity;
import evsaria.gardenassistant.data.request.GardenProjectRequest;
import evsaria.gardenassistant.model.GardenGrid;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.utils.CompressUtils;
import evsaria.gardenassistant.utils.GardenProjectManager;
import evsaria.gardenassistant.utils.PurchaseManager;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Base of the store, designer and vegetable planner tests. PurchaseManager and
 * GardenProjectManager are process-wide, so each test reads the purchases and the project of its
 * own fresh guest from the backend before it relies on them.
 */
public abstract class DesignerTestCase extends AppTestCase {

    /** Reads a fresh guest's (empty) purchase list: the first refresh only connects to Play. */
    protected static void syncPurchases() {
        awaitPurchases("the server's purchase list", () -> true);
    }

    /** Stores a purchase in the backend and waits until PurchaseManager has told its listeners. */
    protected static void own(String product) {
        ownProduct(product);
        awaitPurchases(product + " owned", () -> PurchaseManager.getInstance().isProductPurchased(product));
    }

    private static void awaitPurchases(String what, BooleanSupplier state) {
        final boolean[] seen = {false};
        PurchaseManager.PurchaseManagerUpdateListener listener = () -> seen[0] |= state.getAsBoolean();
        PurchaseManager.getInstance().registerPurchaseManagerUpdateListener(listener);
        PurchaseManager.getInstance().refresh();
        PurchaseManager.getInstance().refresh();
        waitFor(what, () -> seen[0]);
        PurchaseManager.getInstance().unregisterPurchaseManagerUpdateListener(listener);
    }

    /** Loads the selected garden's project through GardenProjectManager, as the screens do. */
    protected static GardenProjectManager loadProject() {
        final boolean[] done = {false};
        GardenProjectManager.getInstance().init(() -> done[0] = true);
        waitFor("the garden project", () -> done[0]);
        GardenProjectManager.getInstance().setReadyCallback(null);
        return GardenProjectManager.getInstance();
    }

    /** Adds a planting of a catalogue plant (ids of the backend's plants.csv) to the garden. */
    protected static void plant(int gardenId, int plantId) {
        GardenPlant planting = new GardenPlant();
        planting.plant_id = plantId;
        call(service().storePlantInGarden(gardenId, planting));
    }

    protected static GardenProjectRequest storedProject(int gardenId) {
        return call(service().getGardenProject(gardenId));
    }

    /** Waits until the backend holds a grid of the garden that passes the check, and returns it. */
    protected static GardenGrid awaitStoredGrid(int gardenId, Predicate<GardenGrid> check) {
        final GardenGrid[] grid = new GardenGrid[1];
        waitFor("the stored grid", () -> (grid[0] = storedGrid(gardenId)) != null && check.test(grid[0]));
        return grid[0];
    }

    private static GardenGrid storedGrid(int gardenId) {
        try {
            Response<ResponseBody> response = service().getGardenProjectGrid(gardenId).blockingFirst();
            return response.isSuccessful()
                    ? new Gson().fromJson(CompressUtils.decompress(response.body().bytes()), GardenGrid.class) : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The designer's entry screen once it has loaded the project (its loading dialog is gone). */
    protected static GardenProjectActivity designer(Intent intent) {
        GardenProjectActivity designer = open(intent, GardenProjectActivity.class);
        waitFor("the project", () -> !ShadowDialog.getLatestDialog().isShowing());
        return designer;
    }

    protected static Intent intentOf(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Clicks a view and returns the intent of the screen it starts, or null. */
    protected static Intent clickStarts(Activity activity, int viewId) {
        while (nextStarted() != null) {
        }
        activity.findViewById(viewId).performClick();
        idle();
        return nextStarted();
    }

    /** Opens the screen an intent of the app names. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A open(Intent intent, Class<A> expected) {
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks the clickable view that holds the label, as a finger on it would. */
    protected static void clickLabel(Activity activity, int stringId) {
        View label = withText(activity.getWindow().getDecorView(), activity.getString(stringId));
        while (label != null && !label.isClickable()) {
            label = (View) label.getParent();
        }
        if (label == null) {
            fail("nothing to click with " + activity.getString(stringId));
        }
        label.performClick();
    }

    protected static void awaitText(Activity activity, String text) {
        waitFor("\"" + text + "\" shown", () -> withText(activity.getWindow().getDecorView(), text) != null);
    }

    protected static void assertShown(View view, boolean shown) {
        assertTrue(view + (shown ? " hidden" : " shown"), (view.getVisibility() == View.VISIBLE) == shown);
    }
}
