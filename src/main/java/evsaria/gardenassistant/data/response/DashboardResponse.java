package evsaria.gardenassistant.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.Garden;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.Task;
import evsaria.gardenassistant.model.WeatherWarning;

import java.util.ArrayList;
import java.util.List;

/**
 * What the dashboard cards show for one garden.
 */
public class DashboardResponse {

    @SerializedName("garden")
    @Expose
    public Garden garden;

    /**
     * All plantings of the garden, each with its plant.
     */
    @SerializedName("plants")
    @Expose
    public List<GardenPlant> plants = new ArrayList<>();

    /**
     * Current tasks: not done, due or postponed by the end of today.
     */
    @SerializedName("tasks")
    @Expose
    public List<Task> tasks = new ArrayList<>();

    /**
     * Plantings whose plant is frost-sensitive.
     */
    @SerializedName("frost_plants")
    @Expose
    public List<GardenPlant> frost_plants = new ArrayList<>();

    /**
     * Warnings for the garden's voivodeship; empty when there are none.
     */
    @SerializedName("weather_warnings")
    @Expose
    public List<WeatherWarning> weather_warnings = new ArrayList<>();

    /**
     * True when the garden is shared: it belongs to someone else, or its owner has invited others.
     */
    @SerializedName("is_shared")
    @Expose
    public boolean is_shared = false;

}
