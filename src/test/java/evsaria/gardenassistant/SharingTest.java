/*
 * Drives the garden-sharing screens under Robolectric and checks both the shown views and what the
 * REST service stores. Each test makes a garden, then opens the invitations screen either from the
 * dashboard or with an intent carrying the dashboard request extra. The link test reads the
 * invitation link the backend recorded, logs out, and opens the splash screen with a VIEW intent
 * for that link. Two private helpers open the add form, a dialog fragment found by its tag, and
 * press a button in the latest alert dialog. Both call idle afterwards so posted work has run
 * before the next assertion.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import evsaria.foundations.activities.LoginActivity;
import evsaria.foundations.data.AuthManager;
import evsaria.gardenassistant.activities.DashboardActivity;
import evsaria.gardenassistant.activities.GardenInvitationsActivity;
import evsaria.gardenassistant.activities.SplashActivity;
import evsaria.gardenassistant.activities.fragments.EditGardenInvitationDialogFragment;
import evsaria.gardenassistant.activities.fragments.HandleInvitationDialogFragment;
import evsaria.gardenassistant.model.Garden;
import evsaria.gardenassistant.model.GardenInvitation;

/**
 * Sharing a garden and accepting an invitation from a link, with the guest's sign-in
 * first and the invitation form's checks.
 */
public class SharingTest extends AppTestCase {

    /** A signed-in user invites someone to the selected garden from the dashboard, then deletes the invitation. */
    @Test
    public void invitesToTheGardenAndDeletesTheInvitation() {
        // The garden is made first and the account signed up after, because the sharing screen
        // asks a guest to sign in before it shows anything (see guestMustSignInBeforeSharing).
        Garden garden = signInWithGarden("Działka");
        signUp("Ola");
        DashboardActivity dashboard = openDashboard();
        tap(dashboard, R.id.dashboard_garden_share_button);
        // The share button starts the invitations screen; launching the awaited intent gives the
        // screen the extras the dashboard put on it.
        GardenInvitationsActivity sharing = launch(GardenInvitationsActivity.class, awaitStarted());
        // The list loads through the service asynchronously, so the empty view is polled for
        // rather than checked at once.
        waitFor("the empty list", () -> sharing.findViewById(R.id.empty_garden_invitations_list).isShown());

        View form = invitationForm(sharing);
        field(form, R.id.name).setText("Basia");
        field(form, R.id.email).setText("basia@example.com");
        form.findViewById(R.id.save_button).performClick();
        RecyclerView list = sharing.findViewById(R.id.gardenInvitationsListView);
        // Saving goes through the service before the row is drawn, so the test waits for exactly
        // one child instead of reading the list straight after the click.
        waitFor("the invitation in the list", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Basia", field(row, R.id.garden_invitation_name).getText().toString());
        assertEquals("basia@example.com", field(row, R.id.garden_invitation_email).getText().toString());
        // Besides the row, the service's own list must hold the invitation under this garden's id,
        // so the check covers what was stored and not only what was drawn.
        assertEquals(garden.getId(), call(service().getGardenInvitations(garden.getId())).invitations.get(0).garden_id);

        row.findViewById(R.id.garden_invitation_delete_button).performClick();
        // Deleting asks for confirmation first; only the positive button goes on to delete.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the empty list", () -> sharing.findViewById(R.id.empty_garden_invitations_list).isShown());
        // The empty view alone could come from a failed reload, so the service is asked as well
        // that no invitation is left.
        assertTrue(call(service().getGardenInvitations(garden.getId())).invitations.isEmpty());
    }

    /** The link of an invitation e-mail, opened on another phone, shows the invitation; its guest joins the garden. */
    @Test
    public void acceptsAnInvitationFromALink() {
        Garden garden = signInWithGarden("Działka");
        signUp("Ola");
        GardenInvitation invitation = new GardenInvitation();
        invitation.garden_id = garden.getId();
        invitation.name = "Basia";
        invitation.email = "basia@example.com";
        // Stored through the service rather than the form, so the backend records the link that an
        // invitation e-mail would carry.
        call(service().storeGardenInvitation(0, invitation));
        List<String> links = backend.getInvitationLinks();
        // The newest recorded link is the one for the invitation just stored.
        String link = links.get(links.size() - 1);

        AuthManager.getInstance().logout();
        // Consuming the login screen's start here keeps it from being seen by the assertNull
        // below, which must only see what the splash screen starts.
        nextStarted(); // the login screen that logout opens
        // setClass makes the VIEW intent explicit, so the link opens the splash screen directly
        // instead of going through intent resolution.
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app(), SplashActivity.class));
        waitFor("the invitation", () -> splash.getFragmentManager().findFragmentByTag(HandleInvitationDialogFragment.TAG) != null);
        // After the fragment is found, idle lets it create its view, so getView on the next line
        // does not return null.
        idle();
        View dialog = ((DialogFragment) splash.getFragmentManager().findFragmentByTag(HandleInvitationDialogFragment.TAG)).getView();
        // The subtitle is built from the inviting user's display name and the invited e-mail.
        assertEquals(splash.getString(R.string.handle_invitation_text, "Ola", "basia@example.com"), field(dialog, R.id.subtitle).getText().toString());
        // While the invitation dialog is open the splash screen must not move on to another
        // screen.
        assertNull(nextStarted());

        dialog.findViewById(R.id.accept_button).performClick();
        assertNotNull(awaitStarted());
        // Accepting the invitation with no one logged in leaves a guest signed in.
        assertTrue(AuthManager.getInstance().getLoggedUser().isInRole("guest"));
        // The guest's first available garden is the one the invitation was made for.
        assertEquals(garden.getId(), call(service().getAvailableGardens()).get(0).getId());
    }

    /** A guest is asked to sign in first: declining closes the screen; after signing in the list loads. */
    @Test
    public void guestMustSignInBeforeSharing() {
        signInWithGarden("Działka");
        GardenInvitationsActivity declined = launch(GardenInvitationsActivity.class, sharingIntent());
        // Declining the sign-in question must finish the screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());

        GardenInvitationsActivity sharing = launch(GardenInvitationsActivity.class, sharingIntent());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Agreeing instead starts the login screen, which the test never launches; it signs up
        // through the helper and then hands the sharing screen an OK result for that login intent.
        Intent login = awaitStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signUp("Ola");
        shadowOf(sharing).receiveResult(login, Activity.RESULT_OK, null);
        // Only after the login result does the screen load the invitations and show the empty
        // list.
        waitFor("the empty list", () -> sharing.findViewById(R.id.empty_garden_invitations_list).isShown());
    }

    /** The invitation form needs a name, then a valid e-mail, and sends nothing until it has both. */
    @Test
    public void invitationFormNeedsANameAndAValidEmail() {
        Garden garden = signInWithGarden("Działka");
        signUp("Ola");
        GardenInvitationsActivity sharing = launch(GardenInvitationsActivity.class, sharingIntent());
        View form = invitationForm(sharing);

        // With both fields empty only the name gets an error, so the e-mail is not checked until a
        // name is given.
        form.findViewById(R.id.save_button).performClick();
        assertEquals(sharing.getString(R.string.validation_empty), field(form, R.id.name).getError());
        assertNull(field(form, R.id.email).getError());

        field(form, R.id.name).setText("Basia");
        // A text with an at sign but nothing after it is rejected as an invalid e-mail.
        field(form, R.id.email).setText("basia@");
        form.findViewById(R.id.save_button).performClick();
        assertNull(field(form, R.id.name).getError());
        assertEquals(sharing.getString(R.string.validation_invalid_email), field(form, R.id.email).getError());

        // idle runs any pending work, so a request sent despite the errors would show up in the
        // service check below.
        idle();
        assertTrue(form.isShown());
        assertTrue(call(service().getGardenInvitations(garden.getId())).invitations.isEmpty());
    }

    private static Intent sharingIntent() {
        // The request extra marks the screen as opened from the dashboard, as the share button
        // does.
        return new Intent(app(), GardenInvitationsActivity.class).putExtra("request", GardenInvitationsActivity.REQUEST_FROM_DASHBOARD);
    }

    /** Opens the add-invitation form with the screen's add button. */
    private static View invitationForm(GardenInvitationsActivity sharing) {
        tap(sharing, R.id.fab);
        // idle lets the fragment transaction commit, since before that the fragment cannot be
        // found by its tag.
        idle();
        return ((DialogFragment) sharing.getFragmentManager().findFragmentByTag(EditGardenInvitationDialogFragment.TAG)).getView();
    }

    /** Answers the confirm dialog shown last. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
