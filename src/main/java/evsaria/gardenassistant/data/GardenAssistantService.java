/*
 * Declares the backend's HTTP endpoints for a Retrofit client: each method maps to a path relative
 * to the Retrofit instance's base URL, with ids substituted through @Path. Every call returns an
 * RxJava Observable, except plantsInstantSearch, which returns a Single. Each wraps a retrofit
 * Response, so callers can check the status code before using the body, which the instance's
 * converter decodes into the stated type. Several deletions and the invitation handling are plain
 * GET requests, so subscribing to them alone performs the change.
 */
package evsaria.gardenassistant.data;

import evsaria.foundations.data.response.StatusRequest;
import evsaria.gardenassistant.data.request.GardenInvitationsRequest;
import evsaria.gardenassistant.data.request.GardenPlantsRequest;
import evsaria.gardenassistant.data.request.GardenPlantsResponse;
import evsaria.gardenassistant.data.request.GardenProjectRequest;
import evsaria.gardenassistant.data.request.GardenResponse;
import evsaria.gardenassistant.data.request.PlantListRequest;
import evsaria.gardenassistant.data.request.PlantPhotosRequest;
import evsaria.gardenassistant.data.request.PurchasedProductsResponse;
import evsaria.gardenassistant.data.response.DashboardResponse;
import evsaria.gardenassistant.data.response.PlantImagesResponse;
import evsaria.gardenassistant.data.response.PlantsAdvicesResponse;
import evsaria.gardenassistant.data.response.PlantsRelationsResponse;
import evsaria.gardenassistant.data.response.QuestionsResponse;
import evsaria.gardenassistant.model.Garden;
import evsaria.gardenassistant.model.GardenInvitation;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.Plant;
import evsaria.gardenassistant.model.Question;
import evsaria.gardenassistant.model.Task;
import evsaria.gardenassistant.utils.UserSettings;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface GardenAssistantService {


    @GET("garden/list")
    Observable<Response<List<Garden>>>getAvailableGardens();

    @GET("garden/get/{id}")
    Observable<Response<Garden>>getGarden(@Path("id") int id);

    @GET("garden/current")
    Observable<Response<Garden>>getCurrentGarden();

    /**
     * Frost warnings come back in the same response type as the plant list.
     */
    @GET("garden/{id}/plants/frost")
    Observable<Response<GardenPlantsResponse>>getGardenPlantsFrostWarnings(@Path("id") int id);

    /**
     * Both getGardenPlants overloads POST to the same path; this one sends no body, the next one
     * sends a GardenPlantsRequest.
     */
    @POST("garden/{id}/plants")
    Observable<Response<GardenPlantsResponse>>getGardenPlants(@Path("id") int id);

    @GET("garden/{id}/advices")
    Observable<Response<PlantsAdvicesResponse>>getPlantsAdvices(@Path("id") int id);

    @GET("garden/{id}/relations")
    Observable<Response<PlantsRelationsResponse>>getPlantsRelations(@Path("id") int id);

    @POST("garden/{id}/plants")
    Observable<Response<GardenPlantsResponse>>getGardenPlants(@Path("id") int id, @Body GardenPlantsRequest gardenPlantsRequest);

    /**
     * The id is that of the garden plant, not the garden; deletion happens on a GET.
     */
    @GET("garden/plants/delete/{id}")
    Observable<Response<StatusRequest>>deleteGardenPlant(@Path("id") int id);

    @GET("project/get/{garden_id}")
    Observable<Response<GardenProjectRequest>>getGardenProject(@Path("garden_id") int id);

    /**
     * The grid comes back unparsed as a ResponseBody, which the caller must read and close.
     */
    @GET("project/grid/get/{garden_id}")
    Observable<Response<ResponseBody>>getGardenProjectGrid(@Path("garden_id") int id);

    @POST("project/store")
    Observable<Response<StatusRequest>>storeGardenProject(@Body GardenProjectRequest gardenProjectRequest);

    /**
     * Takes a raw RequestBody, so the caller chooses the content and its media type.
     */
    @POST("project/grid/store/{project_id}")
    Observable<Response<StatusRequest>>storeGardenProjectGrid(@Path("project_id") int id, @Body RequestBody requestBody);

    /**
     * The path id and the Garden body are both sent; the reply is a GardenResponse, not a
     * StatusRequest.
     */
    @POST("garden/store/{id}")
    Observable<Response<GardenResponse>>storeGarden(@Path("id") int id, @Body Garden garden);

    /**
     * Needs both the garden id and the garden plant id in the path.
     */
    @GET("garden/{garden_id}/plant/{garden_plant_id}")
    Observable<Response<GardenPlant>> getGardenPlant(@Path("garden_id") int garden_id, @Path("garden_plant_id") int garden_plant_id);

    @GET("garden/{id}/invitations")
    Observable<Response<GardenInvitationsRequest>>getGardenInvitations(@Path("id") int id);

    @POST("garden/invitations/store/{id}")
    Observable<Response<StatusRequest>> storeGardenInvitation(@Path("id") int id, @Body GardenInvitation gardenInvitation);

    @GET("garden/invitations/delete/{id}")
    Observable<Response<StatusRequest>>deleteGardenInvitation(@Path("id") int id);

    /**
     * The token string is placed in the URL path, where Retrofit URL-encodes it.
     */
    @GET("garden/invitations/handle/{token}")
    Observable<Response<StatusRequest>>handleGardenInvitation(@Path("token") String token);

    @POST("garden/share/{id}")
    Observable<Response<StatusRequest>>shareGarden(@Path("id") int id, @Body Garden garden);

    /**
     * Sent as multipart form data: the two ids become named parts through the converter, and the
     * photo part carries its own name and content.
     */
    @Multipart
    @POST("garden/photo/add")
    Observable<Response<StatusRequest>>addGardenPhoto(@Part("garden_id") int gardenId,
                                                @Part("garden_plant_id") int gardenPlantId,
                                                       @Part MultipartBody.Part photo);

    @GET("dashboard/info/{id}")
    Observable<Response<DashboardResponse>>dashboardInfo(@Path("id") int id);

    @GET("plant/{id}")
    Observable<Response<Plant>>getPlant(@Path("id") int id);

    @GET("plant/{garden_id}/{id}/images")
    Observable<Response<PlantImagesResponse>>getPlantImages(@Path("garden_id") int garden_id, @Path("id") int id);

    @GET("plant/search/{page}/{query}")
    Observable<Response<PlantListRequest>>plantsSearch(@Path("page")int page, @Path("query")String query);

    /**
     * Same endpoint as plantsSearch, but as a Single that emits one response or one error.
     */
    @GET("plant/search/{page}/{query}")
    Single<Response<PlantListRequest>>plantsInstantSearch(@Path("page")int page, @Path("query")String query);

    /**
     * Posts a PlantPhotosRequest body to plant/photos/add.
     */
    @POST("plant/photos/add")
    Observable<Response<StatusRequest>>addGooglePlantPhotos(@Body PlantPhotosRequest plantPhotosRequest);

    @GET("task/{id}")
    Observable<Response<Task>>getTask(@Path("id") int id);

    /**
     * The list mode is sent as its integer value in the path.
     */
    @GET("garden/{id}/tasks/{mode}")
    Observable<Response<List<Task>>>getGardenTasks(@Path("id") int id, @Path("mode") int mode);

    /**
     * Same as getGardenTasks, narrowed by an extra plant id path segment.
     */
    @GET("garden/{id}/tasks/{mode}/{plant_id}")
    Observable<Response<List<Task>>>getGardenTasksForPlant(@Path("id") int id, @Path("mode") int mode, @Path("plant_id") int plant_id);

    /**
     * Sends the whole Task as the body, with its id in the path.
     */
    @POST("task/status/{id}")
    Observable<Response<StatusRequest>>setTaskStatus(@Path("id") int id, @Body Task task);

    @POST("task/store/{id}")
    Observable<Response<StatusRequest>>storeTask(@Path("id") int id, @Body Task task);

    @POST("garden/plants/store/{id}")
    Observable<Response<StatusRequest>>storePlantInGarden(@Path("id") int id, @Body GardenPlant gardenPlant);

    /**
     * Deletes a task by id through a GET request.
     */
    @GET("garden/tasks/delete/{id}")
    Observable<Response<StatusRequest>>deleteTask(@Path("id") int id);

    /**
     * Settings are delivered as one String rather than a mapped object, while updateSettings sends
     * a UserSettings object.
     */
    @GET("settings/get")
    Observable<Response<String>>getSettings();

    @POST("settings/update")
    Observable<Response<StatusRequest>>updateSettings(@Body UserSettings userSettings);


    @GET("purchase/list")
    Observable<Response<PurchasedProductsResponse>>getPurchasedProducts();

    @GET("question/search")
    Observable<Response<QuestionsResponse>>searchQuestions();

    @POST("question/store")
    Observable<Response<StatusRequest>>storeQuestion(@Body Question question);

    /**
     * Sends a PurchasedProductsResponse and receives the same type back.
     */
    @POST("purchase/store")
    Observable<Response<PurchasedProductsResponse>>storePurchases(@Body PurchasedProductsResponse purchases);

}
