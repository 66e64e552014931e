/*
 * Application subclass that sets up process-wide singletons. onCreate records the instance, checks
 * the AppConfig, stores the application context and a PreferencesHelper in static fields, installs
 * an uncaught-exception handler, then calls init. init opens DataConnection with AuthService and,
 * depending on the config, starts Firebase and Google Analytics. The static getters read these
 * fields, so getAppContext returns null and getConfig throws until onCreate has run. It also keeps
 * the current activity and a per-class store of Bundles that are handed out once.
 */
package evsaria.foundations;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import evsaria.foundations.data.AuthService;
import evsaria.foundations.data.local.PreferencesHelper;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.exceptions.UncaughtExceptionHandler;
import evsaria.foundations.utils.GlobalExceptionHandler;

import java.util.HashMap;

public class AppBase extends Application {

    protected static AppBase mInstance;
    protected static Context context;
    protected static PreferencesHelper preferencesHelper;
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    protected Activity currentActivity;
    private boolean isApplicationOnline = false;

    // App Configuration
    protected AppConfig appConfig = new AppConfig();

    // Notification Stack
    private HashMap<String, Bundle> notificationStack = new HashMap<>();

    public static synchronized AppBase getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        // Assigned before the check, so getInstance is set even if the check throws. The check
        // runs on appConfig as it stands, so a subclass must fill it before this onCreate runs;
        // the defaults fail because version and splashLayout are 0.
        mInstance = this;
        if (!appConfig.isValid()) {
            throw new IllegalArgumentException("App Config not valid, check onCreate params in AppBase.");
        }
        super.onCreate();

        if (!appConfig.isDebug()) {
            GlobalExceptionHandler caught = new GlobalExceptionHandler(this);
        }

        // Both static fields are written before init, which passes context to DataConnection and
        // Firebase.
        context = getApplicationContext();
        preferencesHelper = new PreferencesHelper(getApplicationContext());

        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

        init();
    }

    protected void init() {
        DataConnection.create(context);
        DataConnection.addService(AuthService.class);

        if (appConfig.isFirebaseIntegration()) {
            initializeFirebase();
        }

        // Initialize Google Analytics
        if (appConfig.getGaTrackerID() != null) {
            // sAnalytics is created only when a tracker ID is set at this point; getGATracker uses
            // it under the same condition.
            sAnalytics = GoogleAnalytics.getInstance(this);
        }
    }

    public static Context getAppContext() {
        return context;
    }

    // Get Helpers
    public static PreferencesHelper getPreferences() {
        return preferencesHelper;
    }


    /**
     * Stores the instance ID and token in the shared AppConfig through getConfig, then subscribes
     * to the news topic.
     */
    private void initializeFirebase() {
        FirebaseApp.initializeApp(context);

        // Get Firebase Instance ID & Save
        String Id = FirebaseInstanceId.getInstance().getId();
        String token = FirebaseInstanceId.getInstance().getToken();
        getConfig().setInstanceId(Id);
        getConfig().setFirebaseToken(token);
        // Subscribe to specific topic
        FirebaseMessaging.getInstance().subscribeToTopic("news");
    }


    public void startUp(Context context) {
        // This could be overridden
    }


    // App Configuration Methods
    public static AppConfig getConfig() {
        return getInstance().appConfig;
    }


    /**
     * Creates the Tracker on the first call and reuses it after that; synchronized so two first
     * calls at once still create only one. Returns null when no tracker ID is set.
     */
    public synchronized Tracker getGATracker() {
        if (appConfig.getGaTrackerID() != null) {
            if (sTracker == null) {
                sTracker = sAnalytics.newTracker(appConfig.getGaTrackerID());
            }
            return sTracker;
        }
        return null;
    }

    public boolean isApplicationOnline() {
        return this.isApplicationOnline;
    }

    public void setCurrentActivity (Activity activity) {
        this.currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }



    // Notification Stack for intent bundles (by ClassName)
    public void addNotificationToStack(String className, Bundle data) {
        // A second put for the same class name replaces the earlier Bundle.
        notificationStack.put(className, data);
    }

    /**
     * Read once: after add("Main", b), get("Main") returns b and removes it, so the next
     * get("Main") returns null.
     */
    public Bundle getNotificationFromStack(String className) {
        Bundle result = notificationStack.get(className);
        if (result != null) {
            notificationStack.remove(className);
        }
        return result;
    }
}
