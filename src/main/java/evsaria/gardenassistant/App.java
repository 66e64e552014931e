package evsaria.gardenassistant;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import evsaria.foundations.AppBase;
import evsaria.foundations.activities.LoginActivity;
import evsaria.gardenassistant.activities.DashboardActivity;
import evsaria.gardenassistant.activities.StartupActivity;

/**
 * The garden assistant application: fills the foundations config before AppBase starts, keeps the
 * selected garden id in the preferences and opens the first screen after sign-in (the first-run
 * wizard until it is done, then the dashboard).
 */
public class App extends AppBase {

    private static final int VERSION = 1;

    private static final String PREF_SELECTED_GARDEN_ID = "SELECTED_GARDEN_ID";
    private static final String PREF_STARTUP_COMPLETED = "STARTUP_COMPLETED";

    @Override
    public void onCreate() {
        // The API url and the guest secret are settings: a system property, else a string resource.
        appConfig.setApiUrl(System.getProperty("api.url", getString(R.string.api_url)));
        appConfig.setSecretKey(System.getProperty("backend.secret", getString(R.string.api_secret)));
        appConfig.setVersion(VERSION);
        appConfig.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        appConfig.setSplashLayout(R.layout.activity_splash);
        appConfig.setMainActivity(DashboardActivity.class);
        appConfig.setLoginActivity(LoginActivity.class);
        appConfig.setAllowNoLogin(true);
        appConfig.setAllowSignUp(true);
        // Tasks carry a time of day, so the JSON dates keep it.
        appConfig.setApiJsonDateFormat("yyyy-MM-dd HH:mm:ss");

        super.onCreate();
    }

    /**
     * The selected garden's id, or 0 when none is selected yet.
     */
    public int getSelectedGardenId() {
        return getPreferences().getInt(PREF_SELECTED_GARDEN_ID, 0);
    }

    public void setSelectedGardenId(int gardenId) {
        getPreferences().putInt(PREF_SELECTED_GARDEN_ID, gardenId);
    }

    /**
     * Opens the first-run wizard until it has been completed, else the main activity. The new
     * screen replaces the task, so the splash (and any dialog over it) is left behind.
     */
    public void startApp() {
        Class target = getPreferences().getBoolean(PREF_STARTUP_COMPLETED, false)
                ? appConfig.getMainActivity()
                : StartupActivity.class;
        Intent intent = new Intent(getAppContext(), target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getAppContext().startActivity(intent);
    }

    /**
     * Called by the wizard's last step: marks the wizard done and opens the main activity in place
     * of the wizard.
     */
    @Override
    public void startUp(Context context) {
        getPreferences().putBoolean(PREF_STARTUP_COMPLETED, true);
        Intent intent = new Intent(context, appConfig.getMainActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
