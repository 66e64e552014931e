package evsaria.gardenassistant.data.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Filters for garden/{id}/plants. An empty group and a plant id of 0 mean no filter.
 */
public class GardenPlantsRequest {

    @SerializedName("plant_group")
    @Expose
    public String plant_group;

    @SerializedName("plant_id")
    @Expose
    public int plant_id;

    public GardenPlantsRequest(String plantGroup, int plantId) {
        this.plant_group = plantGroup;
        this.plant_id = plantId;
    }

    public GardenPlantsRequest() {
    }
}
