/*
 * Keeps a process-wide cache of Retrofit service proxies, keyed by interface class. getService
 * returns a cached proxy or builds one with createService. createService sets up Gson with the
 * configured date format and the registered deserializers, picks a base URL from config or
 * preferences with an optional context segment, and uses the shared OkHttp client. Settings are
 * read only when a service is built, so after the API URL, context or deserializers change,
 * recreateServices must be called to rebuild every cached proxy.
 */
package evsaria.foundations.data.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import evsaria.foundations.AppBase;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataConnection {

    private static volatile DataConnection instance;
    /**
     * Holds only the most recently built Retrofit, because each createService call replaces it.
     */
    private static Retrofit retrofit;
    private Context context;
    private HashMap<Class, JsonDeserializer> deserializers = new HashMap<>();
    private HashMap<Class, Object> services = new HashMap<Class, Object>();

    private DataConnection() {

    }

    /**
     * Builds a complete new map before swapping it in, so if one rebuild throws, the old cached
     * services stay in place.
     */
    public static synchronized void recreateServices() {
        HashMap<Class, Object> services = new HashMap<Class, Object>();
        for (Map.Entry<Class, Object> serviceEntry : getInstance().services.entrySet()) {
            Class key = serviceEntry.getKey();
            services.put(key, createService(key));
        }
        getInstance().services = services;
    }

    public static synchronized void addService(Class someClass) {
        getInstance().services.put(someClass, createService(someClass));
    }

    /**
     * Not synchronized, and it affects only services built after the call.
     */
    public static void addDeserializer(Class someClass, JsonDeserializer deserializer) {
        getInstance().deserializers.put(someClass, deserializer);
    }

    /**
     * Lazily creates the instance with the application context, so the static methods work without
     * an explicit create().
     */
    public static synchronized DataConnection getInstance() {
        if (instance == null) {
            create(AppBase.getAppContext());
        }
        return instance;
    }

    public static String getApiUrl() {
        if (AppBase.getConfig().isApiUrlFromPref()) {
            // The URL comes from the shared preferences file under this key, so changing it means
            // calling putString with the same key and then recreateServices.
            return AppBase.getPreferences().getString("PREF_KEY_API_URL", "http:/localhost/");
        } else {
            return AppBase.getConfig().getApiUrl();
        }
    }

    private static <T> T init(Class<T> t) {
        return createApi(t);
    }

    private static <T> T createApi(Class<T> t) {
        return retrofit.create(t);
    }

    private static <T> T createService(Class<T> t) {
        GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat(AppBase.getConfig().getApiJsonDateFormat());

        // Reads the static field directly. Callers reach this method through getInstance(), which
        // guarantees that the instance exists.
        for (Map.Entry<Class, JsonDeserializer> deserializerEntry : instance.deserializers.entrySet()) {
            gsonBuilder.registerTypeAdapter(deserializerEntry.getKey(), deserializerEntry.getValue());
        }

        Gson gson = gsonBuilder.create();

        String apiUrl;

        if (AppBase.getConfig().isApiContext()) {
            String context = AppBase.getPreferences().getContext();
            apiUrl = getApiUrl() + context + "/";
        } else {
            apiUrl = getApiUrl();
        }

        // Retrofit asks converter factories in order, so NullOnEmptyConverterFactory is consulted
        // before Gson.
        retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(DataOkHttpClient.getInstance().getOkHttpClient())
                .build();

        return init(t);
    }


    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> service) {
        if (getInstance().services.containsKey(service)) {
            return ((T)getInstance().services.get(service));
        }

        // addService is also synchronized on the class, and the lock is reentrant, so this nested
        // call runs under the lock already held.
        DataConnection.addService(service);

        return ((T)getInstance().services.get(service));
    }

    /**
     * Replaces any existing instance, which drops every cached service and registered
     * deserializer.
     */
    public static void create(Context context) {
        instance = new DataConnection();
        instance.context = context;
    }



}
