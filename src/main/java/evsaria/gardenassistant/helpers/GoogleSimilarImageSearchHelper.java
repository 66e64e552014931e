/*
 * Sends a POST to the Google Cloud Vision images:annotate endpoint and reports the outcome through
 * the same success and failure pattern as the custom image search. Each call builds its own
 * Retrofit client with a Gson converter. The request carries only the API key as a query
 * parameter. The reply is read into response classes that expect an "items" array of links and
 * thumbnail links.
 */
package evsaria.gardenassistant.helpers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.foundations.data.remote.DataSuccessCallback;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class GoogleSimilarImageSearchHelper {
    private static String API_KEY = "YOUR_API_KEY";

    public static void get(String url, DataSuccessCallback<GoogleImagesResponse> success, Runnable failed) {
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://vision.googleapis.com").addConverterFactory(GsonConverterFactory.create(gson)).build();

        GoogleImageSearchService service = retrofit.create(GoogleImageSearchService.class);
        // The raw Call type is what lets the enqueue below take a typed callback.
        Call call = service.searchImages(API_KEY);

        call.enqueue(new Callback<GoogleImagesResponse>() {
            @Override
            public void onResponse(Call<GoogleImagesResponse> call, Response<GoogleImagesResponse> response) {
                if (response.isSuccessful()) {
                    // The body is stored on the callback before run() is called, because run()
                    // reads it from there.
                    success.setValue(response.body());
                    success.run();
                } else {
                    // A reply that arrives with an unsuccessful HTTP status is handled the same
                    // way as a network failure.
                    failed.run();
                }
            }

            @Override
            public void onFailure(Call<GoogleImagesResponse> call, Throwable t) {
                // Only the message is logged, under the tag "a". The stack trace is dropped.
                Log.i("a", String.valueOf(t.getMessage()));
                failed.run();
            }
        });
    }


    public interface GoogleImageSearchService {
        /**
         * Retrofit combines this path with the vision.googleapis.com base URL, and the key is
         * added as ?key=.
         */
        @POST("/v1/images:annotate")
        Call<GoogleImagesResponse> searchImages(@Query("key") String apiKey);
    }

    public class GoogleImagesResponse {
        @Expose @SerializedName("items")
        public List<GoogleImagesItem> items;
    }

    public static class GoogleImagesItem {
        public String link;
        public GoogleImagesItemImage image;

        public GoogleImagesItem(String link) {
            this.link = link;
        }
    }

    public class GoogleImagesItemImage {
        public String thumbnailLink;
    }
}
