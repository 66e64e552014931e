/*
 * Holds the one in-memory garden project for the selected garden: its shape, grid, plants and
 * compass position, shared through getInstance. init fetches the project. A created project then
 * fetches its gzip-compressed grid, and one not yet created gets a default shape; both paths end
 * in finishInit, which records readiness and runs the ready callback. saveProject stores the shape
 * and compass first and uploads the compressed grid only after that succeeds. Every network call
 * goes through DataManager with a success and a failure callback.
 */
package evsaria.gardenassistant.utils;

import com.google.gson.Gson;

import evsaria.foundations.AppBase;
import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.request.GardenProjectRequest;
import evsaria.gardenassistant.model.GardenGrid;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.GardenShape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class GardenProjectManager {

    /**
     * Stays false until a load succeeds. A failed load leaves it false while still running the
     * callback.
     */
    private boolean isReady = false;
    /**
     * Runs on every finishInit, on success or failure. init and setReadyCallback replace it.
     */
    private Runnable readyCallback;

    private GardenShape gardenShape;
    private GardenGrid gardenGrid;
    private int compassPosition = 0;
    private List<GardenPlant> gardenPlants = new ArrayList<>();

    private GardenProjectManager() {
    }

    private static volatile GardenProjectManager instance = null;

    public boolean isReady(){
        return isReady;
    }

    public void setReadyCallback(Runnable callback){
        this.readyCallback = callback;
    }

    public static synchronized GardenProjectManager getInstance() {
        if (instance == null) {
            synchronized (GardenProjectManager.class) {
                if (instance == null) {
                    instance = new GardenProjectManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callback is stored before the request starts so that it is in place when the response
     * reaches finishInit.
     */
    public void init(Runnable readyCallback){
        this.readyCallback = readyCallback;
        loadFromServer();
    }

    /**
     * The callback runs for both outcomes, so it has to check isReady itself.
     */
    private void finishInit(boolean isReady){
        this.isReady = isReady;
        if(readyCallback != null)
            readyCallback.run();
    }

    /**
     * Builds a 12 m by 12 m garden whose four corners span (0.2, 0.2) to (10.0, 10.0). It then
     * sizes a new grid to the shape and marks the project ready. It is also the path taken when
     * the server reports no created project.
     */
    public void createDefaultGardenShape() {

        gardenShape = new GardenShape();

        double gardenWidth = 12.0;
        double gardenHeight = 12.0;

        gardenShape.corners.clear();
        gardenShape.lines.clear();
        gardenShape.lengthInMeters = gardenHeight;
        gardenShape.widthInMeters = gardenWidth;
        gardenShape.addCorner(0.2, 0.2);
        gardenShape.addCorner(0.2, gardenHeight - 2.0);
        gardenShape.addCorner(gardenWidth - 2.0, gardenHeight - 2.0);
        gardenShape.addCorner(gardenWidth - 2.0, 0.2);

        gardenGrid = new GardenGrid();
        gardenGrid.updateSize(gardenShape.getMaxLength(), gardenShape.getMaxWidth());

        finishInit(true);
    }

    public GardenShape getGardenShape(){
        return gardenShape;
    }

    /**
     * Builds a grid from the shape's extent when none exists yet, so gardenShape must be set
     * before the first call.
     */
    public GardenGrid getGardenGrid(){

        if(gardenGrid == null) {
            gardenGrid = new GardenGrid();
            gardenGrid.updateSize(gardenShape.getMaxLength(), gardenShape.getMaxWidth());
        }

        return gardenGrid;
    }

    /**
     * Serializes the grid to JSON, gzips it and uploads it for the selected garden. Both callbacks
     * are empty, so the result is not reported. On a compression error the body stays the empty
     * array.
     */
    private void saveProjectGrid(){

        DataSuccessCallback<StatusRequest> successCallback =  new DataSuccessCallback<StatusRequest>() {

            @Override
            public void run() {
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
            }
        };

        Gson gson = new Gson();
        byte[] compressedGrid = new byte[0];
        try {
            compressedGrid = CompressUtils.compress(gson.toJson(gardenGrid));
        }
        catch (IOException ex){
        }

        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), compressedGrid);

        DataManager dataManager = new DataManager();
        dataManager.call(DataConnection.getService(GardenAssistantService.class).storeGardenProjectGrid(((App) AppBase.getInstance()).getSelectedGardenId(), requestFile), successCallback, failureCallback);
    }

    /**
     * Both Runnables must be non-null. The grid is uploaded only after the project request
     * succeeds. onCallbackSuccess runs as soon as that upload starts, not when it finishes.
     */
    public void saveProject(final Runnable onCallbackSuccess, final Runnable onCallbackFailure, boolean forceNew){

        Gson gson = new Gson();

        GardenProjectRequest projectRequest = new GardenProjectRequest();
        projectRequest.forceNew = forceNew;
        projectRequest.compass_position = getCompassPosition();
        projectRequest.garden_id = ((App) AppBase.getInstance()).getSelectedGardenId();
        // The shape is sent as a JSON string, which initFromResponse parses back into a
        // GardenShape.
        projectRequest.shape = gson.toJson(gardenShape);

        DataSuccessCallback<StatusRequest> successCallback =  new DataSuccessCallback<StatusRequest>() {
            @Override
            public void run() {
                saveProjectGrid();
                onCallbackSuccess.run();
            }
        };
        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                onCallbackFailure.run();
            }
        };

        DataManager dataManager = new DataManager();
        dataManager.call(DataConnection.getService(GardenAssistantService.class).storeGardenProject(projectRequest), successCallback, failureCallback);
    }

    /**
     * The plants and compass position are copied first. A created project then takes its shape
     * from the response and fetches the grid separately, and readiness is signalled when the grid
     * arrives. Otherwise the default shape is built and readiness is signalled at once.
     */
    private void initFromResponse(GardenProjectRequest projectData){

        Gson gson = new Gson();

        gardenPlants.clear();
        gardenPlants.addAll(projectData.plants);
        compassPosition = projectData.compass_position;

        if (projectData.is_created) {
            gardenShape = gson.fromJson(projectData.shape, GardenShape.class);
            loadGrid();
        }
        else {
            createDefaultGardenShape();
        }
    }

    /**
     * Requests the project for the garden selected in App at the moment of the call.
     */
    private void loadFromServer(){

        DataSuccessCallback<GardenProjectRequest> successCallback = new DataSuccessCallback<GardenProjectRequest>() {

            @Override
            public void run() {

                GardenProjectRequest projectData = this.getValue();
                initFromResponse(projectData);
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                // The snackbar appears when the current activity is a BaseActivity or a subclass.
                if (App.getInstance().getCurrentActivity() != null && App.getInstance().getCurrentActivity() instanceof BaseActivity) {
                    ((BaseActivity) App.getInstance().getCurrentActivity()).showSnackBar("Błąd podczas wczytywania projektu ogrodu");
                }

                finishInit(false);
            }
        };

        DataManager dataManager = new DataManager();
        dataManager.call(DataConnection.getService(GardenAssistantService.class).getGardenProject(((App) AppBase.getInstance()).getSelectedGardenId()), successCallback, failureCallback);
    }

    /**
     * Downloads the gzipped grid, decompresses it to JSON and replaces gardenGrid before
     * signalling ready. initFromResponse calls it only after setting the shape.
     */
    public void loadGrid(){
        DataSuccessCallback<ResponseBody> successCallback =  new DataSuccessCallback<ResponseBody>() {

            @Override
            public void run() {

                try {
                    ResponseBody gridBody = this.getValue();

                    Gson gson = new Gson();
                    gardenGrid = gson.fromJson(CompressUtils.decompress(gridBody.bytes()), GardenGrid.class);

                    finishInit(true);
                }
                catch (IOException e) {
                    // DataManager hands this to the failure callback below, which reports it.
                    throw new RuntimeException(e);
                }
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                if (App.getInstance().getCurrentActivity() != null && App.getInstance().getCurrentActivity() instanceof BaseActivity) {
                    ((BaseActivity) App.getInstance().getCurrentActivity()).showSnackBar("Błąd podczas wczytywania projektu ogrodu");
                }

                finishInit(false);
            }
        };

        DataManager dataManager = new DataManager();
        dataManager.call(DataConnection.getService(GardenAssistantService.class).getGardenProjectGrid(((App) AppBase.getInstance()).getSelectedGardenId()), successCallback, failureCallback);
    }

    /**
     * Copies the given plants into the existing list, so later changes to the caller's list do not
     * reach it.
     */
    public void setGardenPlants(List<GardenPlant> gardenPlants) {
        this.gardenPlants.clear();
        this.gardenPlants.addAll(gardenPlants);
    }

    /**
     * Returns 0 when no garden plant has this id or when the match has no plant.
     */
    public int getPlantIdByGardenPlant(int gardenPlantId){

        GardenPlant gardenPlant = getGardenPlant(gardenPlantId);
        if(gardenPlant != null && gardenPlant.plant != null)
            return gardenPlant.plant.getId();
        else
            return 0;
    }

    /**
     * Linear search in which the first matching id wins; returns null when none matches.
     */
    public GardenPlant getGardenPlant(int gardenPlantId){

        for(GardenPlant gardenPlant : gardenPlants){
            if(gardenPlant.id == gardenPlantId)
                return gardenPlant;
        }

        return null;
    }

    public int getCompassPosition() {
        return compassPosition;
    }

    public void setCompassPosition(int compassPosition) {
        this.compassPosition = compassPosition;
    }
}
