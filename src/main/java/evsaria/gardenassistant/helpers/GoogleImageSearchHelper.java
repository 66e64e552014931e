/*
 * Searches the Google Custom Search API for images that match a name and hands the parsed reply to
 * a success callback. Each call builds a new Gson-backed Retrofit client, creates the nested
 * service, and queues one asynchronous request for four results. An unsuccessful HTTP status and a
 * transport error both run the failure runnable. The nested classes follow the parts of the JSON
 * reply that are read: the list of items, each item's link, and its thumbnail link.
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
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GoogleImageSearchHelper {
    private static String API_KEY = "YOUR_API_KEY";
    private static String CUSTOM_SEARCH_ID = "YOUR_CUSTOM_SEARCH_ID";

    public static void get(String name, DataSuccessCallback<GoogleImagesResponse> success, Runnable failed) {
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.googleapis.com").addConverterFactory(GsonConverterFactory.create(gson)).build();

        GoogleImageSearchService service = retrofit.create(GoogleImageSearchService.class);
        // 4 is sent as "num", the number of results requested.
        Call call = service.searchImages(API_KEY, CUSTOM_SEARCH_ID, 4, name);

        call.enqueue(new Callback<GoogleImagesResponse>() {
            @Override
            public void onResponse(Call<GoogleImagesResponse> call, Response<GoogleImagesResponse> response) {
                if (response.isSuccessful()) {
                    // The value is set before run(), so the callback can read the response body
                    // from inside run().
                    success.setValue(response.body());
                    success.run();
                } else {
                    failed.run();
                }
            }

            @Override
            public void onFailure(Call<GoogleImagesResponse> call, Throwable t) {
                // Only the throwable's message is logged, under the tag "a". String.valueOf turns
                // a null message into the text "null".
                Log.i("a", String.valueOf(t.getMessage()));
                failed.run();
            }
        });
    }


    public interface GoogleImageSearchService {
        /**
         * Retrofit keeps the fixed searchType and excludeTerms parameters written in the path and
         * appends key, cx, num and q after them.
         */
        @GET("/customsearch/v1?searchType=image&excludeTerms=bazarek bony etykietki")
        Call<GoogleImagesResponse> searchImages(@Query("key") String apiKey, @Query("cx") String customSearchId, @Query("num") int numItems, @Query("q") String query);
    }

    public class GoogleImagesResponse {
        /**
         * Gson fills this list from the "items" array of the JSON reply.
         */
        @Expose @SerializedName("items")
        public List<GoogleImagesItem> items;
    }

    public static class GoogleImagesItem {
        public String link;
        public GoogleImagesItemImage image;

        /**
         * Builds an item in code from a link alone, leaving image null.
         */
        public GoogleImagesItem(String link) {
            this.link = link;
        }
    }

    public class GoogleImagesItemImage {
        public String thumbnailLink;
    }
}
