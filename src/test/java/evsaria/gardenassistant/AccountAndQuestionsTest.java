/*
 * Robolectric tests that drive two dashboard menu entries against the in-process backend: the
 * account screen with logout, and the questions list with its add button. Each test builds the
 * signed-in state first, opens the dashboard, picks a menu item, then launches the started
 * activity by hand from the captured intent. Checks wait on the main looper before asserting,
 * because replies land there.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import evsaria.foundations.AppBase;
import evsaria.foundations.activities.LoginActivity;
import evsaria.foundations.data.AuthManager;
import evsaria.gardenassistant.activities.DashboardActivity;
import evsaria.gardenassistant.activities.PlantListActivity;
import evsaria.gardenassistant.activities.QuestionsListActivity;
import evsaria.gardenassistant.activities.SettingsActivity;
import evsaria.gardenassistant.model.Garden;

/**
 * The account screen and the questions list, both from the dashboard's menu.
 */
public class AccountAndQuestionsTest extends AppTestCase {

    /** The settings show the signed-in user's e-mail and name; its logout button drops the tokens and opens the login screen. */
    @Test
    public void showsTheAccountFromTheDashboardMenu() {
        // A guest session must exist before signUp, which turns that guest into an account.
        startApp();
        // The e-mail holds System.nanoTime(), so runs against the same backend never reuse one.
        String email = signUp("Ola");
        DashboardActivity dashboard = openDashboard();
        chooseMenuItem(dashboard, R.id.action_settings);
        // Robolectric records the started intent but doesn't create the activity, so the test
        // launches it itself.
        SettingsActivity settings = launch(SettingsActivity.class, awaitStarted());
        // The fields may fill in only after pending looper work, so this polls (up to 15 s) rather
        // than asserting at once.
        waitFor("the account", () -> email.equals(field(settings, R.id.email).getText().toString()));
        assertEquals("Ola", field(settings, R.id.display_name).getText().toString());

        tap(settings, R.id.logout_button);
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Logging out must clear both stored tokens, not just leave the screen.
        assertNull(AppBase.getPreferences().getAccessToken());
        assertNull(AppBase.getPreferences().getRefreshToken());
    }

    /** The user's questions are listed with their categories; the add button opens the catalogue. */
    @Test
    public void listsTheUsersQuestionsFromTheDashboardMenu() {
        // Stays a guest here; the question is filed under whatever e-mail the logged user carries.
        Garden garden = signInWithGarden("Działka");
        // Seeded straight into the backend, bypassing the app, so the list must fetch it.
        backend.addQuestion(AuthManager.getInstance().getLoggedUser().email, garden.getId(), "Choroby", "Skąd plamy na liściach pomidora?");
        DashboardActivity dashboard = openDashboard();
        chooseMenuItem(dashboard, R.id.action_questions);
        QuestionsListActivity questions = launch(QuestionsListActivity.class, awaitStarted());
        RecyclerView list = questions.findViewById(R.id.questionsListView);
        // Exactly one row, since each test starts with a fresh guest and only this question was
        // added.
        waitFor("the question", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Skąd plamy na liściach pomidora?", field(row, R.id.question_body).getText().toString());
        assertEquals("Choroby", field(row, R.id.question_category).getText().toString());

        // tap asserts the button is shown before clicking it.
        tap(questions, R.id.fab);
        assertEquals(PlantListActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
