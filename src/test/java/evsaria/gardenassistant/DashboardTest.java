/*
 * Checks what the dashboard shows and starts for a signed-in user with one or two stored gardens.
 * Each test stores its gardens and plantings through the backend service, opens the dashboard, and
 * then reads its text fields or taps its buttons. Started screens are read back from the shadowed
 * activity as intents rather than being run. The garden-choice tests open the choose dialog
 * through the dashboard's own button. That dialog lives in the platform fragment manager, while
 * the new-version note lives in the support fragment manager.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import evsaria.foundations.activities.LoginActivity;
import evsaria.gardenassistant.activities.DashboardActivity;
import evsaria.gardenassistant.activities.GardenEditActivity;
import evsaria.gardenassistant.activities.GardenInvitationsActivity;
import evsaria.gardenassistant.activities.GardenPlantsActivity;
import evsaria.gardenassistant.activities.InAppBillingActivity;
import evsaria.gardenassistant.activities.PlantListActivity;
import evsaria.gardenassistant.activities.QuestionsListActivity;
import evsaria.gardenassistant.activities.SettingsActivity;
import evsaria.gardenassistant.activities.TaskEditActivity;
import evsaria.gardenassistant.activities.TaskListActivity;
import evsaria.gardenassistant.activities.fragments.ChooseGardenDialogFragment;
import evsaria.gardenassistant.activities.fragments.GardenPlantsFragment;
import evsaria.gardenassistant.activities.garden_project.GardenProjectActivity;
import evsaria.gardenassistant.data.request.GardenResponse;
import evsaria.gardenassistant.model.Garden;
import evsaria.gardenassistant.model.GardenPlant;

/**
 * The dashboard's cards, garden choice, new-version note, tour and links.
 */
public class DashboardTest extends AppTestCase {

    private static final int TOMATO = 1;

    /** With no garden selected it takes the first; cards from dashboard/info; the tour starts; the note shows once. */
    @Test
    public void showsTheFirstGardensCards() {
        // The first garden is the one a selected id of 0 should fall back to; "Sad" is stored
        // second so the dashboard has a choice to make.
        Garden first = signInWithGarden("Działka");
        storeGarden("Sad");
        GardenPlant tomato = new GardenPlant();
        tomato.plant_id = TOMATO;
        // One tomato planting in the first garden gives the count of 1 that both the plants card
        // and the frost card are expected to show.
        call(service().storePlantInGarden(first.getId(), tomato));
        app().setSelectedGardenId(0);

        // Clearing the selection just above makes this open pick a garden by itself, and the next
        // line checks it took the first one.
        DashboardActivity dashboard = openDashboard();
        assertEquals(first.getId(), app().getSelectedGardenId());
        assertEquals("Działka", text(dashboard, R.id.dashboard_garden_name));
        assertEquals("Łomianki, warszawski zachodni, mazowieckie", text(dashboard, R.id.dashboard_garden_location));
        assertEquals(dashboard.getString(R.string.dashboard_plants_count, 1), text(dashboard, R.id.dashboard_plants_text));
        assertEquals(dashboard.getString(R.string.dashboard_frost_count, 1), text(dashboard, R.id.dashboard_frost_text));
        assertEquals("• Przymrozki do -2°C; okryj rośliny wrażliwe. – najbliższa noc", text(dashboard, R.id.dashboard_weather_text));
        assertNotNull(dashboard.getSupportFragmentManager().findFragmentByTag("NewVersionDialogFragment"));
        // The tour's prompt is posted rather than added at once, so the looper must run before the
        // window's last child is checked.
        idle();
        ViewGroup screen = (ViewGroup) dashboard.getWindow().getDecorView();
        assertTrue("the tour shows", screen.getChildAt(screen.getChildCount() - 1) instanceof MaterialTapTargetPrompt.PromptView);

        // A second dashboard with no note proves the note is shown once, not on every open.
        assertNull(openDashboard().getSupportFragmentManager().findFragmentByTag("NewVersionDialogFragment"));
    }

    /** The choose dialog switches the garden; a garden added from it (result 35) joins the list. */
    @Test
    public void choosesAnotherGardenOrAddsOne() {
        signInWithGarden("Działka");
        Garden orchard = storeGarden("Sad");
        DashboardActivity dashboard = openDashboard();

        // Index 1 of the adapter is the second stored garden, "Sad"; the row is built through
        // getView and clicked directly.
        ListView gardens = chooseGardenDialog(dashboard).getView().findViewById(R.id.choose_garden_list);
        assertEquals(2, gardens.getAdapter().getCount());
        gardens.getAdapter().getView(1, null, gardens).performClick();
        // The switch is asynchronous, so the name card is polled until it changes.
        waitFor("the other garden", () -> "Sad".equals(text(dashboard, R.id.dashboard_garden_name)));
        assertEquals(orchard.getId(), app().getSelectedGardenId());

        chooseGardenDialog(dashboard).getView().findViewById(R.id.choose_garden_new_button).performClick();
        // 35 is the request code the dashboard passes when it starts the garden editor for a
        // result.
        ShadowActivity.IntentForResult adding = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(GardenEditActivity.class.getName(), adding.intent.getComponent().getClassName());
        assertEquals(35, adding.requestCode);
        // The new garden is stored before the result arrives, so the reload triggered by RESULT_OK
        // can find 3 gardens.
        storeGarden("Warzywnik");
        shadowOf(dashboard).receiveResult(adding.intent, Activity.RESULT_OK, null);
        waitFor("the new garden in the list", () -> dashboard.getGardenList().size() == 3);
    }

    /** The cards' buttons and the menu open their screens. */
    @Test
    public void opensEveryScreenFromItsCardsAndMenu() {
        Garden garden = signInWithGarden("Działka");
        DashboardActivity dashboard = openDashboard();

        // Each call clears one started intent through nextStarted, so the checks stay independent
        // even though they share one dashboard.
        assertOpens(dashboard, R.id.dashboard_garden_edit_button, GardenEditActivity.class, "garden_id", garden.getId());
        assertOpens(dashboard, R.id.dashboard_garden_share_button, GardenInvitationsActivity.class, "request", GardenInvitationsActivity.REQUEST_FROM_DASHBOARD);
        assertOpens(dashboard, R.id.dashboard_plants_list_button, GardenPlantsActivity.class, "request", GardenPlantsFragment.VIEW_MODE_NORMAL);
        assertOpens(dashboard, R.id.dashboard_frost_button, GardenPlantsActivity.class, "request", GardenPlantsFragment.VIEW_MODE_FROST);
        assertOpens(dashboard, R.id.dashboard_plants_add_button, PlantListActivity.class, "request", PlantListActivity.VIEW_MODE_ADD_PLANT);
        assertOpens(dashboard, R.id.dashboard_plants_search_button, PlantListActivity.class, "request", PlantListActivity.VIEW_MODE_SEARCH);
        assertOpens(dashboard, R.id.dashboard_tasks_list_button, TaskListActivity.class, null, 0);
        assertOpens(dashboard, R.id.dashboard_tasks_add_button, TaskEditActivity.class, null, 0);
        assertOpens(dashboard, R.id.dashboard_designer_button, GardenProjectActivity.class, null, 0);
        assertOpens(dashboard, R.id.dashboard_store_button, InAppBillingActivity.class, null, 0);
        assertOpens(dashboard, R.id.dashboard_vegetables_store_button, InAppBillingActivity.class, null, 0);
        assertOpens(dashboard, R.id.action_app_login, LoginActivity.class, null, 0);
        assertOpens(dashboard, R.id.action_extensions, InAppBillingActivity.class, null, 0);
        assertOpens(dashboard, R.id.action_questions, QuestionsListActivity.class, null, 0);
        assertOpens(dashboard, R.id.action_settings, SettingsActivity.class, null, 0);
    }

    /** Taps the button (or menu item) and checks the screen it opens and, if named, one extra. */
    private static void assertOpens(Activity dashboard, int id, Class<?> screen, String extra, int value) {
        // Card buttons are found in the layout; any id not found there is treated as a menu item
        // instead.
        if (dashboard.findViewById(id) != null) {
            tap(dashboard, id);
        } else {
            chooseMenuItem(dashboard, id);
        }
        // A null intent makes the class-name assertion fail with the button's resource name rather
        // than throw. That assertion comes first, so the extra is read only from a real intent.
        Intent opened = nextStarted();
        String name = dashboard.getResources().getResourceEntryName(id);
        assertEquals(name, screen.getName(), opened == null ? null : opened.getComponent().getClassName());
        if (extra != null) {
            // A default of -1 makes a missing extra fail unless the expected value is itself -1.
            assertEquals(name + " " + extra, value, opened.getIntExtra(extra, -1));
        }
    }

    /**
     * Taps the choose button and runs the looper so the dialog's fragment transaction has
     * committed before its tag is looked up.
     */
    private static DialogFragment chooseGardenDialog(DashboardActivity dashboard) {
        tap(dashboard, R.id.dashboard_garden_choose_button);
        idle();
        // The tag is searched in the platform fragment manager because the dialog is a platform
        // DialogFragment.
        return (DialogFragment) dashboard.getFragmentManager().findFragmentByTag(ChooseGardenDialogFragment.TAG);
    }

    /**
     * Stores a garden with the given name through the service and returns the stored copy, whose
     * id the tests compare with the selected garden id.
     */
    private static Garden storeGarden(String name) {
        Garden garden = new Garden();
        garden.setName(name);
        garden.setState("mazowieckie");
        garden.setArea("Warszawa");
        garden.setCity("Warszawa");
        // Id 0 is passed together with the new garden object; the response carries the stored
        // garden.
        GardenResponse stored = call(service().storeGarden(0, garden));
        return stored.garden;
    }

    private static String text(Activity screen, int id) {
        return field(screen, id).getText().toString();
    }
}
