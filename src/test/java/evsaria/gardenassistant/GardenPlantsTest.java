/*
 * Tests the garden plantings screens by driving real activities: each test calls garden(), adds
 * plantings where it needs them, launches a screen (usually from the intent a dashboard button
 * click produced), works its views and checks both the UI and the stored plantings(). editDialog
 * and save both use EditPlantDialogFragment.TAG: a fragment under that tag means the dialog is
 * open, and its absence means the save finished. Loading is asynchronous, so each check that
 * depends on it first polls with waitFor.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import evsaria.gardenassistant.activities.GardenPlantsActivity;
import evsaria.gardenassistant.activities.PlantListActivity;
import evsaria.gardenassistant.activities.PlantViewActivity;
import evsaria.gardenassistant.activities.fragments.EditPlantDialogFragment;
import evsaria.gardenassistant.model.GardenPlant;

/**
 * Adding a plant to the garden from the catalogue, the plantings list with its info,
 * edit and delete buttons, and the frost-endangered plantings.
 */
public class GardenPlantsTest extends PlantsTestCase {

    /**
     * Polls until the dialog fragment is registered, then looks it up again and returns its root
     * view, which callers search by id; the lookup after the wait therefore finds a fragment.
     */
    private static View editDialog(FragmentActivity activity) {
        waitFor("the planting dialog", () -> activity.getSupportFragmentManager().findFragmentByTag(EditPlantDialogFragment.TAG) != null);
        return ((EditPlantDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EditPlantDialogFragment.TAG)).getView();
    }

    /**
     * The count must be typed before the click, and the wait for the fragment to leave the manager
     * is what lets callers read plantings() right after this returns.
     */
    private static void save(FragmentActivity activity, View dialog, String count) {
        dialog.<MaterialEditText>findViewById(R.id.plant_count).setText(count);
        dialog.findViewById(R.id.save_button).performClick();
        waitFor("the planting to be saved", () -> activity.getSupportFragmentManager().findFragmentByTag(EditPlantDialogFragment.TAG) == null);
    }

    @Test
    public void dashboardAddsACataloguePlantToTheGarden() {
        garden();
        Intent intent = clickToStart(openDashboard(), R.id.dashboard_plants_add_button);
        PlantListActivity catalogue = launch(PlantListActivity.class, intent);
        assertEquals("Dodaj rośliny", catalogue.<Toolbar>findViewById(R.id.toolbar).getTitle().toString());
        ListView list = catalogue.findViewById(R.id.plantsListView);
        // More than one row means the catalogue has loaded, not just that a placeholder or footer
        // is there.
        waitFor("the catalogue", () -> list.getCount() > 1);

        // A row view is built from the adapter and clicked; the test expects the first catalogue
        // plant to be Bazylia.
        list.getAdapter().getView(0, null, list).performClick();
        View dialog = editDialog(catalogue);
        assertEquals("Bazylia", text(dialog, R.id.plant_name));

        // Saving with the count left empty must put an error on the field and store nothing, so
        // the check happens before any planting is written.
        dialog.findViewById(R.id.save_button).performClick();
        assertNotNull(dialog.<MaterialEditText>findViewById(R.id.plant_count).getError());
        assertTrue(plantings().isEmpty());

        // With a count of "3" the save goes through: exactly one planting with that name and
        // count, followed by a snackbar message.
        save(catalogue, dialog, "3");
        List<GardenPlant> stored = plantings();
        assertEquals(1, stored.size());
        assertEquals("Bazylia", stored.get(0).plant_name);
        assertEquals(3, stored.get(0).count);
        assertEquals("Dodano nasadzenie: Bazylia", snackbar(catalogue));
    }

    @Test
    public void plantingRowsOpenDetailsEditAndDelete() {
        garden();
        GardenPlant tomato = planting(TOMATO, 2);
        Intent intent = clickToStart(openDashboard(), R.id.dashboard_plants_list_button);
        GardenPlantsActivity screen = launch(GardenPlantsActivity.class, intent);
        RecyclerView list = screen.findViewById(R.id.gardenPlantslistView);
        waitFor("the plantings", () -> list.getAdapter().getItemCount() == 1);

        View first = row(list, 0);
        // Only the start is compared, so whatever follows "Posadzono: " is not checked.
        assertTrue(shown(first).startsWith("Pomidor\nIlość: 2\nPosadzono: "));
        assertNotNull(first.<ImageView>findViewById(R.id.garden_plant_icon).getDrawable());
        // performClick returning false shows the row itself has no click listener; its actions sit
        // on the info, edit and delete buttons.
        assertFalse(first.performClick());

        // The info button starts PlantViewActivity with both ids: plant_id for the catalogue plant
        // and garden_plant_id for this planting.
        Intent details = clickToStart(first.findViewById(R.id.garden_plant_info_button));
        assertEquals(PlantViewActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(TOMATO, details.getIntExtra("plant_id", 0));
        assertEquals(tomato.id, details.getIntExtra("garden_plant_id", 0));

        first.findViewById(R.id.garden_plant_edit_button).performClick();
        View dialog = editDialog(screen);
        // The edit dialog opens filled in with the current count of 2.
        assertEquals("2", dialog.<MaterialEditText>findViewById(R.id.plant_count).getText().toString());
        save(screen, dialog, "5");
        // The row is fetched again inside the condition rather than reusing first, and the stored
        // count must end at one planting, so an edit changes the existing planting instead of
        // adding another.
        waitFor("the edited row", () -> shown(row(list, 0)).contains("Ilość: 5"));
        assertEquals(1, plantings().size());

        row(list, 0).findViewById(R.id.garden_plant_delete_button).performClick();
        // The delete needs confirm(); afterwards the empty-list placeholder shows and storage
        // holds no plantings.
        confirm();
        waitFor("the empty list", () -> visible(screen.findViewById(R.id.empty_garden_plant_list)));
        assertTrue(plantings().isEmpty());
    }

    /** Closing the dialog before a failed save replies (the planting went meanwhile) does not crash the app. */
    @Test
    public void failedSaveAfterTheDialogClosed() throws InterruptedException {
        garden();
        GardenPlant tomato = planting(TOMATO, 2);
        GardenPlantsActivity screen = launch(GardenPlantsActivity.class, new Intent(app(), GardenPlantsActivity.class));
        RecyclerView list = screen.findViewById(R.id.gardenPlantslistView);
        waitFor("the plantings", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.garden_plant_edit_button).performClick();
        View dialog = editDialog(screen);
        // The planting is deleted straight through the service while the dialog is open, so the
        // save that follows targets a planting that no longer exists.
        call(service().deleteGardenPlant(tomato.id));
        dialog.findViewById(R.id.save_button).performClick();
        // Cancel closes the dialog before the failing reply arrives; finishRequests then lets that
        // reply come in, and the test passes only if nothing is logged under the UncaughtException
        // tag.
        dialog.findViewById(R.id.cancel_button).performClick();
        finishRequests();
        assertTrue(ShadowLog.getLogsForTag("UncaughtException").isEmpty());
    }

    @Test
    public void frostCardListsOnlyFrostSensitivePlantings() {
        garden();
        planting(TOMATO, 4);
        planting(CARROT, 10);
        Intent intent = clickToStart(openDashboard(), R.id.dashboard_frost_button);
        GardenPlantsActivity screen = launch(GardenPlantsActivity.class, intent);
        RecyclerView list = screen.findViewById(R.id.gardenPlantslistView);
        // The wait is for any rows, so the exact count of one asserted below fails outright if
        // extra plantings show up.
        waitFor("the plantings", () -> list.getAdapter().getItemCount() > 0);

        assertEquals("Rośliny zagrożone zimnem", screen.<Toolbar>findViewById(R.id.toolbar).getTitle().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shown(row(list, 0)).startsWith("Pomidor\nIlość: 4"));
        // In this mode only one of the two plantings is listed, and the add button is hidden.
        assertFalse(visible(screen.findViewById(R.id.garden_plants_add_plant_button)));
    }
}
