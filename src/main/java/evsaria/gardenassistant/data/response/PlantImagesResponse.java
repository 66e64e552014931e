package evsaria.gardenassistant.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.Image;

import java.util.ArrayList;
import java.util.List;

public class PlantImagesResponse {

    /**
     * Photos uploaded to the garden's plantings of the plant.
     */
    @SerializedName("user")
    @Expose
    public List<Image> user = new ArrayList<>();

    /**
     * Photos found by image search and stored through plant/photos/add.
     */
    @SerializedName("google")
    @Expose
    public List<Image> google = new ArrayList<>();

}
