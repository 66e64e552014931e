/*
 * Walks a new user through a ViewFlipper of startup pages: garden setup, then garden sharing, then
 * a page whose button hands off to App.startUp. Each setup method records its page in
 * currentScreen and binds that page's buttons. The garden and sharing editors are launched for
 * result under request code 1. onActivityResult uses currentScreen to tell which page just
 * finished, flips to the next page and binds it, while the sharing page's cancel button skips its
 * editor and flips straight to the plants page.
 */
package evsaria.gardenassistant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.activities.LoginActivity;
import evsaria.foundations.data.AuthManager;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;

public class StartupActivity extends BaseActivity {
    /**
     * These page markers are only compared with ==, so their values just need to differ; the page
     * actually shown comes from the showNext calls.
     */
    private static final int SCREEN_SHARE = 1;
    private static final int SCREEN_GARDEN = 2;
    private static final int SCREEN_PLANTS = 3;

    private ViewFlipper viewSwitcher;
    /**
     * Starts at SCREEN_GARDEN, and onCreate binds that page first.
     */
    private int currentScreen = SCREEN_GARDEN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        viewSwitcher = findViewById(R.id.viewSwitcher);

        setupGardenScreen();

        GoogleAnaliticsHelper.trackScreen("Startup");
    }

    private void setupGardenScreen() {
        currentScreen = SCREEN_GARDEN;
        Button startUpButtonFirst = findViewById(R.id.startUpButtonFirst);

        startUpButtonFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGardenEdit();
            }
        });

        Button startLoginButton = findViewById(R.id.startLoginButton);
        // The login button is hidden only when a user is logged in and has the user role; with no
        // logged user it stays visible. INVISIBLE keeps its space in the layout, unlike GONE.
        if (AuthManager.getInstance().getLoggedUser()!=null && AuthManager.getInstance().getLoggedUser().isInRole("user")){
                    startLoginButton.setVisibility(View.INVISIBLE);
        }
        startLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(StartupActivity.this, LoginActivity.class);
                    startActivity(intent);
            }
        });

    }

    private void setupPlantsScreen() {
        currentScreen = SCREEN_PLANTS;
        Button startUpButtonSecond = findViewById(R.id.startUpButtonSecond);

        startUpButtonSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().startUp(StartupActivity.this);
            }
        });
    }

    private void setupShareScreen(){
        currentScreen = SCREEN_SHARE;
        Button startUpButtonThird = findViewById(R.id.startUpButtonThird);

        startUpButtonThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sharing screen; cancel skips the sharing step to the plants page.
                showGardenShareEdit();
            }
        });
        Button cancelButton = findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves past the sharing page without launching the invitations editor, so
                // onActivityResult gets no result for this step.
                viewSwitcher.showNext();
                setupPlantsScreen();
            }
        });
    }

    private void showGardenShareEdit() {
        Intent intent = new Intent(this, GardenInvitationsActivity.class);
        intent.putExtra("request", GardenInvitationsActivity.REQUEST_FROM_STARTUP);
        // This request code is shared with the garden editor; onActivityResult tells the two apart
        // by currentScreen, not by the code.
        startActivityForResult(intent, 1);
    }

    private void showGardenEdit() {
        Intent intent = new Intent(this, GardenEditActivity.class);
        intent.putExtra("request", GardenEditActivity.REQUEST_FROM_STARTUP);
        startActivityForResult(intent, 1);
    }

    private void showDashboard(){
        startActivity(new Intent(this, DashboardActivity.class));
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a completed edit, advance to the next startup screen
        if (requestCode == 1 && resultCode != RESULT_CANCELED) {
            // Backing out of the editor stays on this page,
            // while RESULT_OK (-1) moves on.
            viewSwitcher.showNext();
            // Example: the garden editor returns RESULT_OK while currentScreen is SCREEN_GARDEN,
            // so the flipper advances and setupShareScreen sets SCREEN_SHARE. On the plants page
            // the flipper would still advance, but no buttons are bound.
            if (currentScreen == SCREEN_GARDEN) {
                setupShareScreen();
            } else if (currentScreen == SCREEN_SHARE) {
                setupPlantsScreen();
            }
        }
        // Every result, including those handled above, is passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
