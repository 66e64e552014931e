package evsaria.gardenassistant.data.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.GardenPlant;

import java.util.ArrayList;
import java.util.List;

/**
 * Garden project, read from project/get and sent to project/store. shape is a GardenShape as a
 * JSON string. The grid travels separately as gzip bytes.
 */
public class GardenProjectRequest {

    @SerializedName("garden_id")
    @Expose
    public int garden_id;

    @SerializedName("is_created")
    @Expose
    public boolean is_created = false;

    @SerializedName("shape")
    @Expose
    public String shape;

    @SerializedName("compass_position")
    @Expose
    public int compass_position;

    @SerializedName("force_new")
    @Expose
    public boolean forceNew = false;

    /**
     * The garden's plantings, filled by the server.
     */
    @SerializedName("plants")
    @Expose
    public List<GardenPlant> plants = new ArrayList<>();

}
