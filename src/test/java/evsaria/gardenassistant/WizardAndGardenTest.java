/*
 * Runs the first-start wizard and the garden form through Robolectric against the test service
 * from AppTestCase. The wizard tests step through its pages by starting the screens it opens and
 * feeding their results back in. They then check which page is shown and which screen startApp
 * picks next time. The garden tests fill the form, save it and check the service and the
 * dashboard, or check which fields the form marks as wrong.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ViewFlipper;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import evsaria.gardenassistant.activities.DashboardActivity;
import evsaria.gardenassistant.activities.GardenEditActivity;
import evsaria.gardenassistant.activities.GardenInvitationsActivity;
import evsaria.gardenassistant.activities.StartupActivity;
import evsaria.gardenassistant.model.Garden;

/**
 * The first-run wizard and a garden's form, with the wizard's order and the form's
 * checks.
 */
public class WizardAndGardenTest extends AppTestCase {

    /** The wizard: garden, sharing, plants, then the dashboard; later starts skip the wizard. */
    @Test
    public void firstRunWizardCreatesTheGardenAndOpensTheDashboard() {
        // startApp gives the intent for the screen to start with; before any garden exists that is
        // the wizard.
        StartupActivity wizard = launch(StartupActivity.class, startApp());
        tap(wizard, R.id.startUpButtonFirst);
        Intent editing = awaitStarted();
        GardenEditActivity edit = launch(GardenEditActivity.class, editing);
        fillGarden(edit, "Mój ogród", "mazowieckie", "warszawski zachodni", "Łomianki", "300");
        tap(edit, R.id.save_button);
        waitFor("the garden to be saved", edit::isFinishing);
        // The saved form's result goes back to the wizard, which moves on to the sharing step.
        returnResult(wizard, editing, edit);

        tap(wizard, R.id.startUpButtonThird);
        // The sharing step opens the invitations screen, and cancel then skips to the plants step.
        assertEquals(GardenInvitationsActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(wizard, R.id.cancel_button);
        tap(wizard, R.id.startUpButtonSecond);
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());

        List<Garden> gardens = call(service().getAvailableGardens());
        assertEquals("Mój ogród", gardens.get(0).getName());
        assertEquals(gardens.get(0).getId(), app().getSelectedGardenId());
        // The wizard is finished now, so a new start goes straight to the dashboard.
        assertEquals(DashboardActivity.class.getName(), startApp().getComponent().getClassName());
    }

    /** Backing out of a step keeps the wizard on it, and the wizard is not done until its last step. */
    @Test
    public void wizardMovesOnOnlyAfterAStepIsDone() {
        StartupActivity wizard = launch(StartupActivity.class, startApp());
        ViewFlipper pages = wizard.findViewById(R.id.viewSwitcher);
        tap(wizard, R.id.startUpButtonFirst);
        Intent editing = awaitStarted();
        GardenEditActivity edit = launch(GardenEditActivity.class, editing);
        // Backing out gives no OK result, so the wizard stays on the first page.
        edit.onBackPressed();
        returnResult(wizard, editing, edit);
        assertEquals(0, pages.getDisplayedChild());

        // An OK result alone is enough to move the wizard to the second page.
        shadowOf(wizard).receiveResult(editing, Activity.RESULT_OK, null);
        assertEquals(1, pages.getDisplayedChild());
        tap(wizard, R.id.cancel_button);
        assertEquals(2, pages.getDisplayedChild());
        // Two pages done is not the end, so a new start still opens the wizard.
        assertEquals(StartupActivity.class.getName(), startApp().getComponent().getClassName());
    }

    /** The dashboard's edit button loads the selected garden into the form, and the saved change shows there. */
    @Test
    public void editsTheSelectedGardenFromTheDashboard() {
        Garden garden = signInWithGarden("Działka");
        DashboardActivity dashboard = openDashboard();
        tap(dashboard, R.id.dashboard_garden_edit_button);
        Intent editing = awaitStarted();
        // getIntExtra returns 0 when the extra is missing, which would not match the garden's id.
        assertEquals(garden.getId(), editing.getIntExtra("garden_id", 0));
        GardenEditActivity edit = launch(GardenEditActivity.class, editing);
        // The garden loads asynchronously; the city filling in marks the form as ready.
        waitFor("the garden in the form", () -> "Łomianki".equals(field(edit, R.id.city).getText().toString()));
        assertEquals("Działka", field(edit, R.id.name).getText().toString());
        assertEquals("warszawski zachodni", field(edit, R.id.area).getText().toString());

        field(edit, R.id.name).setText("Sad");
        field(edit, R.id.city).setText("Kiełpin");
        tap(edit, R.id.save_button);
        waitFor("the garden to be saved", edit::isFinishing);
        returnResult(dashboard, editing, edit);
        waitFor("the new name", () -> "Sad".equals(field(dashboard, R.id.dashboard_garden_name).getText().toString()));
        // The location line is built as city, county, voivodeship.
        assertEquals("Kiełpin, warszawski zachodni, mazowieckie", field(dashboard, R.id.dashboard_garden_location).getText().toString());
        // Editing replaces the garden on the dashboard rather than adding a second one.
        assertEquals(1, dashboard.getGardenList().size());
    }

    /** The irrigation and weather station switches are stored with the garden. */
    @Test
    public void savesTheWeatherStationSwitch() {
        Garden garden = signInWithGarden("Działka");
        GardenEditActivity edit = launch(GardenEditActivity.class, new Intent(app(), GardenEditActivity.class).putExtra("garden_id", garden.getId()));
        waitFor("the garden in the form", () -> "Łomianki".equals(field(edit, R.id.city).getText().toString()));
        // Each switch starts off, so one tap turns it on.
        tap(edit, R.id.irrigation_system);
        tap(edit, R.id.rain_sensor);
        tap(edit, R.id.save_button);
        waitFor("the garden to be saved", edit::isFinishing);
        Garden stored = call(service().getGarden(garden.getId()));
        assertTrue(stored.getIrrigationSystem());
        assertTrue(stored.getRainSensor());
    }

    /** The form names the first wrong place field (voivodeship, county, city) and any wrong surface, and saves nothing. */
    @Test
    public void gardenFormRejectsWrongFields() {
        startApp();
        GardenEditActivity edit = launch(GardenEditActivity.class, new Intent(app(), GardenEditActivity.class));
        // With every place field empty, only the voivodeship is marked; the county and city are
        // not checked while an earlier place field is wrong.
        fillGarden(edit, "Działka", "", "", "", "");
        tap(edit, R.id.save_button);
        assertErrors(edit, R.id.state, R.id.surface);

        // An unknown voivodeship name, a fractional main surface and a negative grass surface are
        // each marked.
        fillGarden(edit, "Działka", "Mazowsze", "", "", "12.5");
        field(edit, R.id.grass_surface).setText("-3");
        tap(edit, R.id.save_button);
        assertErrors(edit, R.id.state, R.id.surface, R.id.grass_surface);

        // A county that does not belong to the chosen voivodeship is marked, and the grass field
        // is cleared so its earlier error goes away.
        fillGarden(edit, "Działka", "mazowieckie", "krakowski", "", "300");
        field(edit, R.id.grass_surface).setText("");
        tap(edit, R.id.save_button);
        assertErrors(edit, R.id.area);

        fillGarden(edit, "Działka", "mazowieckie", "warszawski zachodni", "", "300");
        tap(edit, R.id.save_button);
        assertErrors(edit, R.id.city);

        idle();
        assertFalse(edit.isFinishing());
        // None of the failed saves closed the form or stored a garden.
        assertEquals(0, call(service().getAvailableGardens()).size());
    }

    /**
     * The grass surface is not set here, so the tests set or clear it themselves.
     */
    private static void fillGarden(Activity edit, String name, String state, String area, String city, String surface) {
        field(edit, R.id.name).setText(name);
        field(edit, R.id.state).setText(state);
        field(edit, R.id.area).setText(area);
        field(edit, R.id.city).setText(city);
        field(edit, R.id.surface).setText(surface);
    }

    /** Exactly the given fields show an error. */
    private static void assertErrors(Activity edit, Integer... wrong) {
        List<Integer> expected = Arrays.asList(wrong);
        // All five checked fields are visited, so an unexpected extra error fails just as a
        // missing one does.
        for (int id : new int[] {R.id.state, R.id.area, R.id.city, R.id.surface, R.id.grass_surface}) {
            String name = edit.getResources().getResourceEntryName(id);
            // The field's resource entry name appears in the failure message to show which field
            // disagreed.
            assertEquals(name + " error", expected.contains(id), field(edit, id).getError() != null);
        }
    }
}
