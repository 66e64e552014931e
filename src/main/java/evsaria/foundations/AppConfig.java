package evsaria.foundations;

import evsaria.foundations.data.AuthService;

/**
 * Startup settings read by AppBase. The defaults leave apiUrl, version, splashLayout and
 * mainActivity unset, so every app must set them before AppBase.onCreate validates.
 */
public class AppConfig {

    private String apiUrl = null;
    private int version = 0;
    /**
     * Defaults to true, so AppBase builds GlobalExceptionHandler only after setDebug(false).
     */
    private boolean debug = true;
    private int splashLayout = 0;
    private Class mainActivity = null;
    private Class loginActivity = null;
    // Remote Service
    private Class<AuthService> apiService = AuthService.class;
    private boolean loginByUsername = false;
    // Allow Skip Login
    private boolean allowNoLogin = false;
    // Is login allowed
    private boolean loginAllowed = true;
    // Allow SignUp events for users
    private boolean allowSignUp = false;
    // Build Api Context by default
    private boolean apiContext = true;
    // Include Firebase integration
    private boolean firebaseIntegration = true;
    // Is auth required for the Api
    private boolean authRequired = true;

    private boolean playServicesRequired = true;
    // Pulls apiUrl from shared preferences
    private boolean apiUrlFromPref = false;

    private boolean allowOfflineLogin = false;

    // Firebase Instance ID
    private String instanceId;
    /**
     * AppBase fills this and instanceId at startup when Firebase integration is on, which is the
     * default. Otherwise both stay null.
     */
    private String firebaseToken;

    // Api Secret Key
    private String secretKey;

    // Google Analytics Tracker ID
    private String gaTrackerID;
    // Json Data Serialization Date Format
    private String apiJsonDateFormat = "yyyy-MM-dd";

    // Valid Config Requirements
    public boolean isValid() {
        // apiUrl may stay null only when it is to be read from shared preferences.
        if (this.apiUrl == null && !apiUrlFromPref) return false;
        // Zero is the unset value for version and splashLayout; 0 is never a valid Android
        // resource ID.
        if (this.version == 0) return false;
        if (this.splashLayout == 0) return false;
        if (this.mainActivity == null) return false;
        // Holds AuthService.class by default, so this fails only after setApiService(null).
        // loginActivity is not checked at all.
        if (this.apiService == null) return false;

        return true;
    }


    /**
     * @return the apiUrl
     */
    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * @param apiUrl the apiUrl to set
     */
    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * @return the debug
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * @param debug the debug to set
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * @return the splashLayout
     */
    public int getSplashLayout() {
        return splashLayout;
    }

    /**
     * @param splashLayout the splashLayout to set
     */
    public void setSplashLayout(int splashLayout) {
        this.splashLayout = splashLayout;
    }

    /**
     * @return the mainActivity
     */
    public Class getMainActivity() {
        return mainActivity;
    }

    /**
     * @param mainActivity the mainActivity to set
     */
    public void setMainActivity(Class mainActivity) {
        this.mainActivity = mainActivity;
    }


    /**
     * @param service AuthService Class
     */
    public void setApiService( Class<AuthService> service ) {
        // Passing null makes isValid fail and AppBase.onCreate throw.
        this.apiService = service;
    }

    public Class<AuthService> getApiService() {
        return apiService;
    }

    public boolean isLoginByUsername() {
        return this.loginByUsername;
    }

    public void setLoginByUsername( boolean value ) {
        this.loginByUsername = value;
    }

    public boolean isAllowNoLogin() {
        return this.allowNoLogin;
    }

    public void setLoginAllowed( boolean value ) {
        this.loginAllowed = value;
    }

    public boolean isLoginAllowed() {
        return this.loginAllowed;
    }


    public void setAllowNoLogin( boolean value ) {
        this.allowNoLogin = value;
    }


    /**
     * @return the instanceId
     */
    public String getInstanceId() {
        return instanceId;
    }

    /**
     * @param instanceId the instanceId to set
     */
    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * @return the secretKey
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * @param secretKey the secretKey to set
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * @return the gaTrackerID
     */
    public String getGaTrackerID() {
        return gaTrackerID;
    }

    /**
     * @param gaTrackerID the gaTrackerID to set
     */
    public void setGaTrackerID(String gaTrackerID) {
        // Must be set before AppBase.init runs, since the analytics instance is created only
        // there. Null turns analytics off.
        this.gaTrackerID = gaTrackerID;
    }

    public boolean isAllowSignUp() {
        return allowSignUp;
    }

    public void setAllowSignUp(boolean allowSignUp) {
        this.allowSignUp = allowSignUp;
    }

    /**
     * @return the firebaseToken
     */
    public String getFirebaseToken() {
        return firebaseToken;
    }

    /**
     * @param firebaseToken the firebaseToken to set
     */
    public void setFirebaseToken(String firebaseToken) {
        // Overwritten by AppBase on every start when Firebase integration is on.
        this.firebaseToken = firebaseToken;
    }

    /**
     * Checks if Api Context should be built
     */
    public boolean isApiContext() {
        return apiContext;
    }

    public void setApiContext(boolean apiContext) {
        this.apiContext = apiContext;
    }

    /**
     * Integrates firebase to the application
     */
    public boolean isFirebaseIntegration() {
        return firebaseIntegration;
    }

    public void setFirebaseIntegration(boolean firebaseIntegration) {
        this.firebaseIntegration = firebaseIntegration;
    }

    /**
     * Is auth required for the Api
     */
    public boolean isAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    /**
     * Should the app take the ApiUrl from Shared Preferences
     */
    public boolean isApiUrlFromPref() {
        return apiUrlFromPref;
    }

    public void setApiUrlFromPref(boolean apiUrlFromPref) {
        // When true, isValid accepts a null apiUrl.
        this.apiUrlFromPref = apiUrlFromPref;
    }

    /**
     * Login Activity class
     */
    public Class getLoginActivity() {
        return loginActivity;
    }

    public void setLoginActivity(Class loginActivity) {
        this.loginActivity = loginActivity;
    }

    /**
     * Are play services required on application startup
     */
    public boolean isPlayServicesRequired() {
        return playServicesRequired;
    }

    public void setPlayServicesRequired(boolean playServicesRequired) {
        this.playServicesRequired = playServicesRequired;
    }

    /**
     * Date pattern used when serializing API JSON. The default keeps year, month and day with no
     * time of day.
     */
    public String getApiJsonDateFormat() {
        return apiJsonDateFormat;
    }

    public void setApiJsonDateFormat(String apiJsonDateFormat) {
        this.apiJsonDateFormat = apiJsonDateFormat;
    }

    public void setAllowOfflineLogin(boolean param) {
        this.allowOfflineLogin = param;
    }

    /**
     * Off by default; named get rather than is, unlike the other flags.
     */
    public boolean getAllowOfflineLogin() {
        return this.allowOfflineLogin;
    }
}
