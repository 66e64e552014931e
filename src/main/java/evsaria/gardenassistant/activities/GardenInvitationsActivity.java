/*
 * Lists the invitations of the currently selected garden and lets the user add, edit and delete
 * them. Guests are first asked to log in; after the login screen returns, the check runs again,
 * and a logged-in user gets the first load through refresh. The floating button opens
 * EditGardenInvitationDialogFragment through addEditInvitation, and the dialog reports back
 * through onGardenInvitationSaved, which stores the invitation and reloads the list. Deletion goes
 * from askDeleteGardenInvitation through a confirm dialog to deleteGardenInvitation, again ending
 * in refresh.
 */
package evsaria.gardenassistant.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.activities.LoginActivity;
import evsaria.foundations.data.AuthManager;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.utils.DialogHelper;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.fragments.EditGardenInvitationDialogFragment;
import evsaria.gardenassistant.adapters.GardenInvitationsAdapter;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.request.GardenInvitationsRequest;
import evsaria.gardenassistant.model.GardenInvitation;
import evsaria.gardenassistant.utils.OnBoardingHelper;

import java.util.ArrayList;
import java.util.List;

public class GardenInvitationsActivity extends BaseActivity
    implements EditGardenInvitationDialogFragment.GardenInvitationEditListener
{
    public static final int REQUEST_FROM_STARTUP = 1;
    public static final int REQUEST_FROM_DASHBOARD = 2;

    /**
     * Request code for the login screen; any result for it, success or not, re-runs
     * checkMinimalUserSettings.
     */
    private static final int SETTINGS_REQUEST = 323;

    // basic
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View emptyListView;

    /**
     * Shared with the adapter: refresh clears and refills this same list instead of replacing it,
     * so the adapter keeps seeing the current items.
     */
    private List<GardenInvitation> items = new ArrayList<GardenInvitation>();

    /**
     * Read once in onCreate and used for every refresh; onGardenInvitationSaved reads the selected
     * garden again instead of using this copy.
     */
    private int currentGardenId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_invitations);

        // setup back button
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // setup invitations recycler view
        mRecyclerView = findViewById(R.id.gardenInvitationsListView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new GardenInvitationsAdapter(items,GardenInvitationsActivity.this);
        mRecyclerView.setAdapter(mAdapter);

        // setup swipe reload
        swipeRefreshLayout = findViewById(R.id.swipeLayout);
        // Pull to refresh reloads from the server; both refresh callbacks stop the spinner.
        swipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });

        // set current garden
        currentGardenId = ((App)App.getInstance()).getSelectedGardenId();

        // setup floated add button
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addEditInvitation(null);
            }
        });

        // hide empty list view until data is loaded
        emptyListView = findViewById(R.id.empty_garden_invitations_list);
        // Hidden until the first response, so the empty-list message does not show before data
        // arrives.
        emptyListView.setVisibility(View.GONE);

        // show tips if needed
        OnBoardingHelper.showAddGardenInvitationTip(this,R.id.fab);

        GoogleAnaliticsHelper.trackScreen("GardenPlants");
        // The first load happens inside this check rather than directly in onCreate, so guests
        // never request the list.
        checkMinimalUserSettings();
    }

    /**
     * Guests see a confirm dialog: yes opens the login screen and no closes this screen, while any
     * other user gets the list loaded. Because the login result calls this again, a user who stays
     * a guest is asked again.
     */
    private void checkMinimalUserSettings() {
        if(AuthManager.getInstance().getLoggedUser().isInRole("guest")) {
            DialogHelper.getInstance().showConfirm(
                    GardenInvitationsActivity.this,
                    "Aby kogoś zaprosić musisz założyć konto i się zalogować, chcesz to zrobić ?",
                    new Runnable() {
                        @Override
                        public void run() {
                            startLoginScreen();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }
            );
        } else {
            refresh();
        }
    }

    private void startLoginScreen() {
        Intent intent = new Intent(GardenInvitationsActivity.this, LoginActivity.class);
        startActivityForResult(intent, SETTINGS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == SETTINGS_REQUEST) {
            checkMinimalUserSettings();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the invitation dialog. A null invitation means adding, so the arguments stay empty;
     * otherwise id, name and email prefill it for editing. An earlier dialog with the same tag is
     * removed first, so only one is on screen.
     */
    public void addEditInvitation(GardenInvitation invitation) {

        FragmentManager fm = getFragmentManager();

        Fragment prev = fm.findFragmentByTag("EditGardenInvitationDialogFragment");
        if (prev != null) {
            fm.beginTransaction().remove(prev).commit();
        }

        EditGardenInvitationDialogFragment fragment = new EditGardenInvitationDialogFragment();

        Bundle args = new Bundle();
        if(invitation != null) {
            args.putInt("id",invitation.id);
            args.putString("name",invitation.name);
            args.putString("email",invitation.email);
        }
        fragment.setArguments(args);

        fragment.setStyle(EditGardenInvitationDialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        fragment.show(fm, "EditGardenInvitationDialogFragment");
    }

    /**
     * delete invitation from garden
     * @param garden_invitation_id int
     */
    private void deleteGardenInvitation(int garden_invitation_id) {

        DataSuccessCallback<StatusRequest> successCallback = new DataSuccessCallback<StatusRequest>() {
            @Override
            public void run() {
                showSnackBar("Usunięto zaproszenie");
                refresh();
            }
        };

        // Only a success callback is passed, so on failure this method shows no message and the
        // list is not reloaded.
        DataManager dataManager = new DataManager();
        dataManager.call(
                DataConnection.getService(GardenAssistantService.class).deleteGardenInvitation(garden_invitation_id),
                successCallback
        );

    }

    /**
     * ask before delete invitation from garden
     * @param garden_invitation_id int
     */
    public void askDeleteGardenInvitation(final int garden_invitation_id) {
        // The no-action argument is null, so declining deletes nothing.
        DialogHelper.getInstance().showConfirm(
                GardenInvitationsActivity.this,
                "Czy na pewno usunąć ?",
                new Runnable() {
                    @Override
                    public void run() {
                        deleteGardenInvitation(garden_invitation_id);
                    }
                },
                null
        );

    }

    /**
     * Loads invitations for currentGardenId. Success swaps in the server list and shows the empty
     * view for zero items; failure clears the list and shows the empty view too, so a failed load
     * looks the same as having no invitations.
     */
    private void refresh() {

        DataSuccessCallback<GardenInvitationsRequest> successCallback = new DataSuccessCallback<GardenInvitationsRequest>() {
            @Override
            public void run() {

                items.clear();
                items.addAll(getValue().invitations);
                // Needed because the list was changed in place behind the adapter.
                mAdapter.notifyDataSetChanged();

                if(items.size() == 0) {
                    emptyListView.setVisibility(View.VISIBLE);
                } else {
                    emptyListView.setVisibility(View.GONE);
                }

                // hide refreshing
                swipeRefreshLayout.setRefreshing(false);

            }

        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                items.clear();
                mAdapter.notifyDataSetChanged();
                emptyListView.setVisibility(View.VISIBLE);
                // hide refreshing
                swipeRefreshLayout.setRefreshing(false);
            }

        };

        DataManager dataManager = new DataManager();
        dataManager.call(
                DataConnection.getService(GardenAssistantService.class).getGardenInvitations(
                        currentGardenId
                ),
                successCallback,
                failureCallback
        );
    }

    @Override
    public void onGardenInvitationSaved(final GardenInvitation gardenInvitation) {

        // The invitation is tied to the garden selected at the moment of saving, and its id is
        // passed on as the target of storeGardenInvitation.
        gardenInvitation.garden_id = ((App)App.getInstance()).getSelectedGardenId();

        DataSuccessCallback<StatusRequest> successCallback = new DataSuccessCallback<StatusRequest>() {
            @Override
            public void run() {
                // The message and the tracked event both use the invitation name; refresh then
                // shows the stored item.
                showSnackBar("Dodano zaproszenie dla "+gardenInvitation.name);
                GoogleAnaliticsHelper.trackEvent("InvitationAdd",gardenInvitation.name);
                refresh();
            }
        };

        DataManager dataManager = new DataManager();
        dataManager.call(
                DataConnection.getService(GardenAssistantService.class)
                        .storeGardenInvitation(gardenInvitation.id,gardenInvitation),
                successCallback
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves the same as back.
        onBackPressed();
        return true;
    }

}
