/*
 * Gson reply of garden/{id}/plants: the garden's plantings as GardenPlant objects under "plants",
 * empty by default.
 */
package evsaria.gardenassistant.data.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.GardenPlant;

import java.util.ArrayList;
import java.util.List;

public class GardenPlantsResponse {

    /**
     * Each planting carries its plant.
     */
    @SerializedName("plants")
    @Expose
    public List<GardenPlant> plants = new ArrayList<>();

}
