/*
 * Tests the plant details screen. Screens are opened either through details, which sets up the
 * activity and waits for the plant, or through opened, whose controller can later re-create the
 * activity as a rotation does. opened first brings PurchaseManager into line with the purchases
 * the service reports, so subscription checks see the state a test set up. tab selects a tab in
 * both the TabLayout and the ViewPager2, lays the pager out and returns the fragment view it
 * created. searchPhoto stores photos through the service before a screen opens.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.util.Date;

import evsaria.gardenassistant.activities.GardenPlantsActivity;
import evsaria.gardenassistant.activities.InAppBillingActivity;
import evsaria.gardenassistant.activities.PlantViewActivity;
import evsaria.gardenassistant.activities.fragments.ChooseGardenPlantDialogFragment;
import evsaria.gardenassistant.activities.fragments.EditPlantDialogFragment;
import evsaria.gardenassistant.activities.fragments.PlantImagesFragment;
import evsaria.gardenassistant.activities.fragments.PlantInfoDialogFragment;
import evsaria.gardenassistant.activities.fragments.PlantsAdvicesDialogFragment;
import evsaria.gardenassistant.data.request.PlantPhotosRequest;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.PlantPhoto;
import evsaria.gardenassistant.utils.PurchaseManager;

/**
 * Plant details with its four tabs, own photos behind the subscription, the garden's
 * plant advices and the plant info dialog.
 */
public class PlantDetailsTest extends PlantsTestCase {

    /**
     * Short alias used both by ownProduct and by the purchase wait in opened.
     */
    private static final String SUBSCRIPTION = PurchaseManager.PRODUCT_GARDEN_SUBSCRIPTION;

    /**
     * Opens the details of a planting, with the intent PlantViewActivity.Show builds, once the
     * purchase manager knows whether this guest holds the subscription.
     */
    private static PlantViewActivity details(GardenPlant planting) {
        return loaded(opened(planting).get());
    }

    /** Starts the details screen; its controller can re-create it, as a rotation does. */
    private static ActivityController<PlantViewActivity> opened(GardenPlant planting) {
        // paid is true when the service lists any purchased product; for example, after
        // ownProduct(SUBSCRIPTION) the wait below ends only once the manager also reports the
        // subscription.
        boolean paid = !call(service().getPurchasedProducts()).purchased_products.isEmpty();
        // As on the dashboard: its first refresh connects to the store, the next loads the purchases.
        PurchaseManager.getInstance().refresh();
        PurchaseManager.getInstance().refresh();
        waitFor("the purchases", () -> PurchaseManager.getInstance().isProductPurchased(SUBSCRIPTION) == paid);
        Intent intent = new Intent(app(), PlantViewActivity.class)
                .putExtra("plant_id", planting.plant_id).putExtra("garden_plant_id", planting.id);
        // setup() takes the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(PlantViewActivity.class, intent).setup();
    }

    /** Waits until the screen shows the plant in its four tabs. */
    private static PlantViewActivity loaded(PlantViewActivity screen) {
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Four tabs appear only once the plant has loaded.
        waitFor("the plant", () -> tabs.getTabCount() == 4);
        return screen;
    }

    /** Selects the tab and returns the view of its fragment, loaded. */
    private static View tab(PlantViewActivity screen, int position) {
        screen.<TabLayout>findViewById(R.id.tabLayout).getTabAt(position).select();
        ViewPager2 pager = screen.findViewById(R.id.viewPager);
        // ViewPager2 only binds pages during layout, so the pager is measured and laid out at a
        // fixed size after the switch; without this no page fragment would be created.
        pager.setCurrentItem(position, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1600);
        // FragmentStateAdapter tags its fragments "f" plus the item id, which with default ids is
        // the position.
        waitFor("tab " + position, () -> screen.getSupportFragmentManager().findFragmentByTag("f" + position) != null);
        return screen.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    /** Stores a search photo of the catalogue plant, as the plant info dialog does. */
    private static void searchPhoto(int plantId, String name) {
        PlantPhotosRequest photos = new PlantPhotosRequest();
        // Only the URL's stored presence matters; the image is never expected to load.
        photos.photos.add(new PlantPhoto(plantId, 0, "http://127.0.0.1:9/" + name));
        call(service().addGooglePlantPhotos(photos));
    }

    @Test
    public void detailsShowThePlantInFourTabs() {
        garden();
        GardenPlant tomato = planting(TOMATO, 3);
        // The carrot planting and its task are there so the tabs can show that they list only the
        // tomato's planting and task.
        planting(CARROT, 7);
        task("Podlać pomidory", new Date(), tomato.plant);
        task("Przerwać marchew", new Date(), plantings().get(1).plant);
        searchPhoto(TOMATO, "pomidor.jpg");

        PlantViewActivity screen = details(tomato);
        assertEquals("Pomidor", text(screen, R.id.plant_name));
        assertEquals("Solanum lycopersicum", text(screen, R.id.plant_latin_name));
        assertEquals("warzywa", text(screen, R.id.plant_group));
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Each of the four tabs has an icon.
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }

        RecyclerView plantings = tab(screen, 0).findViewById(R.id.gardenPlantslistView);
        waitFor("the plantings", () -> plantings.getAdapter().getItemCount() > 0);
        // Exactly one planting is listed, so the carrot planting is left out.
        assertEquals(1, plantings.getAdapter().getItemCount());
        assertTrue(shown(row(plantings, 0)).startsWith("Pomidor\nIlość: 3"));

        RecyclerView tasks = tab(screen, 1).findViewById(R.id.taskListView);
        waitFor("the tasks", () -> tasks.getAdapter().getItemCount() > 0);
        assertEquals(1, tasks.getAdapter().getItemCount());
        assertTrue(shown(row(tasks, 0)).startsWith("Podlać pomidory"));

        // Without a subscription the own-photos tab offers the store link.
        assertTrue(visible(tab(screen, 2).findViewById(R.id.go_to_extensions)));

        View google = tab(screen, 3);
        assertTrue(shown(google).startsWith("Przykładowe zdjęcia rośliny wg wyszukań w Google"));
        // The Google photos tab has neither an add button nor a store link, and shows the one
        // seeded search photo.
        assertFalse(visible(google.findViewById(R.id.add_image_button)));
        assertFalse(visible(google.findViewById(R.id.go_to_extensions)));
        ViewGroup grid = google.findViewById(R.id.plant_image_preview_list);
        waitFor("the search photo", () -> grid.getChildCount() == 1);
    }

    @Test
    public void ownPhotosWithoutSubscriptionOfferTheStore() {
        garden();
        View photos = tab(details(planting(TOMATO, 1)), 2);

        // Without a subscription the photo list and add button are hidden and the link leads to
        // InAppBillingActivity.
        assertTrue(shown(photos).contains("dostępne jest tylko w subskrypcji"));
        assertFalse(visible(photos.findViewById(R.id.add_image_button)));
        assertFalse(visible(photos.findViewById(R.id.plant_image_preview_list)));
        Intent store = clickToStart(photos.findViewById(R.id.go_to_extensions));
        assertEquals(InAppBillingActivity.class.getName(), store.getComponent().getClassName());
    }

    @Test
    public void subscriberUploadsAPhotoOfAChosenPlanting() {
        garden();
        GardenPlant tomato = planting(TOMATO, 1);
        planting(CARROT, 1);
        // The product is owned before the screen opens, so the purchase wait in opened expects the
        // subscription.
        ownProduct(SUBSCRIPTION);

        PlantViewActivity screen = details(tomato);
        View photos = tab(screen, 2);
        assertFalse(visible(photos.findViewById(R.id.go_to_extensions)));
        photos.findViewById(R.id.add_image_button).performClick();
        idle();
        DialogFragment choose = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ChooseGardenPlantDialogFragment.TAG);
        RecyclerView choices = choose.getView().findViewById(R.id.gardenPlantslistView);
        waitFor("the plantings to choose", () -> choices.getAdapter() != null && choices.getAdapter().getItemCount() > 0);
        // The chooser lists only the tomato planting, one out of the two.
        assertEquals(1, choices.getAdapter().getItemCount());

        row(choices, 0).performClick();
        // Picking a planting starts a GET_CONTENT request for images, for a result.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        Uri image = Uri.parse("content://test/pomidor.png");
        // A short byte stream is registered for the URI so the upload can read the picked content.
        shadowOf(app().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        // The picker result is delivered to the screen as if the user had chosen that image.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        ViewGroup grid = photos.findViewById(R.id.plant_image_preview_list);
        waitFor("the uploaded photo", () -> grid.getChildCount() == 1);
        // After the upload the service holds one user image of the tomato in the selected garden.
        assertEquals(1, call(service().getPlantImages(app().getSelectedGardenId(), TOMATO)).user.size());
        // Each grid row has two image slots; with one photo the second stays invisible.
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.image2_view).getVisibility());
    }

    /** After a rotation a planting edited on the plantings tab is saved and shown there. */
    @Test
    public void rotatedDetailsShowAnEditedPlanting() {
        garden();
        ActivityController<PlantViewActivity> controller = opened(planting(TOMATO, 2));
        // Tab 0 is opened before re-creating, so its fragment exists to be restored.
        tab(loaded(controller.get()), 0);
        // recreate() returns a new activity instance, which is waited on again before its tabs are
        // used.
        PlantViewActivity screen = loaded(controller.recreate().get());
        RecyclerView plantings = tab(screen, 0).findViewById(R.id.gardenPlantslistView);
        waitFor("the plantings", () -> plantings.getAdapter().getItemCount() == 1);
        row(plantings, 0).findViewById(R.id.garden_plant_edit_button).performClick();
        idle();
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(EditPlantDialogFragment.TAG)).getView();
        field(dialog, R.id.plant_count).setText("5");
        dialog.findViewById(R.id.save_button).performClick();
        // The list belongs to the re-created screen, so the new count shows there once the save is
        // done.
        waitFor("the edited planting", () -> shown(row(plantings, 0)).contains("Ilość: 5"));
    }

    /** A rotation while the planting for a photo is chosen keeps one list of plantings. */
    @Test
    public void rotationKeepsOnePlantingsListInTheChooser() {
        garden();
        ownProduct(SUBSCRIPTION);
        ActivityController<PlantViewActivity> controller = opened(planting(TOMATO, 1));
        tab(loaded(controller.get()), 2).findViewById(R.id.add_image_button).performClick();
        idle();
        // The chooser is still open when the activity is re-created, so it is restored along with
        // it.
        PlantViewActivity screen = controller.recreate().get();
        idle();
        DialogFragment choose = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ChooseGardenPlantDialogFragment.TAG);
        // Its child fragment manager must hold exactly one fragment after the restore.
        assertEquals(1, choose.getChildFragmentManager().getFragments().size());
    }

    /** Refreshing the photos and opening one again starts no further image loader. */
    @Test
    public void photosReuseTheirImageLoaders() {
        garden();
        GardenPlant tomato = planting(TOMATO, 1);
        searchPhoto(TOMATO, "pomidor.jpg");
        PlantViewActivity screen = details(tomato);
        ViewGroup grid = tab(screen, 3).findViewById(R.id.plant_image_preview_list);
        waitFor("the search photo", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.image1_view).performClick();
        // Live loader threads are counted after the first photo open; the refresh and second open
        // must leave that count unchanged.
        long loaders = imageLoaders();
        ((PlantImagesFragment) screen.getSupportFragmentManager().findFragmentByTag("f3")).refresh();
        grid.getChildAt(0).findViewById(R.id.image1_view).performClick();
        assertEquals(loaders, imageLoaders());
    }

    private static long imageLoaders() {
        // Counts live threads named "Picasso-Dispatcher".
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void dashboardAdvicesConcernTheGardensPlants() {
        garden();
        planting(TOMATO, 1);
        Activity dashboard = openDashboard();
        dashboard.findViewById(R.id.dashboard_plants_advices_button).performClick();
        idle();
        // The advices dialog is a framework android.app.DialogFragment, so it is looked up through
        // getFragmentManager rather than the support manager.
        android.app.DialogFragment dialog = (android.app.DialogFragment) dashboard.getFragmentManager().findFragmentByTag(PlantsAdvicesDialogFragment.TAG);
        ExpandableListView list = dialog.getView().findViewById(R.id.plants_advices_list_view);
        waitFor("the advices", () -> list.getExpandableListAdapter().getGroupCount() > 0);

        ExpandableListAdapter advices = list.getExpandableListAdapter();
        // Three advice groups are listed; the first one's child names the tomato and gives its
        // distances and months.
        assertEquals(3, advices.getGroupCount());
        assertEquals("Hartowanie rozsady\n", shown(advices.getGroupView(0, false, null, list)));
        View child = advices.getChildView(0, 0, true, null, list);
        assertEquals("Pomidor, ", text(child, R.id.affected_plants));
        assertEquals("70 cm", text(child, R.id.plant_sowing_distance_rows));
        assertEquals("50 cm", text(child, R.id.plant_sowing_distance_plants));
        assertEquals("III-IV ", text(child, R.id.plant_sowing_seedling_time));
        assertEquals("VII-IX ", text(child, R.id.plant_fructification_time));
        // The description is shown in a WebView, so it is read back through the Robolectric
        // shadow's last loadDataWithBaseURL call.
        assertTrue(shadowOf((WebView) child.findViewById(R.id.plant_advice_item_description)).getLastLoadDataWithBaseURL().data.startsWith("Na tydzień"));
    }

    @Test
    public void plantInfoDialogShowsThePlant() {
        garden();
        GardenPlant lettuce = planting(LETTUCE, 1);
        searchPhoto(LETTUCE, "salata.jpg"); // spares the dialog its image search on the web
        GardenPlantsActivity host = launch(GardenPlantsActivity.class, new Intent(app(), GardenPlantsActivity.class));

        // The dialog is shown directly on the host's support fragment manager with the lettuce
        // plant and planting.
        PlantInfoDialogFragment.show(host.getSupportFragmentManager(), lettuce.plant, lettuce);
        idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(PlantInfoDialogFragment.TAG);
        // The dialog fills in asynchronously, so the wait is on the plant name before the other
        // fields are checked.
        waitFor("the plant", () -> text(dialog.getView(), R.id.plant_name).equals("Sałata"));
        assertEquals("Lactuca sativa", text(dialog.getView(), R.id.plant_latin_name));
        assertEquals("warzywa", text(dialog.getView(), R.id.plant_group));

        dialog.getView().findViewById(R.id.close_button).performClick();
        idle();
        // Close removes the dialog fragment from the manager.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(PlantInfoDialogFragment.TAG));
    }
}
