/*
 * Gson body that carries a list of plant photos under the "photos" key.
 */
package evsaria.gardenassistant.data.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.PlantPhoto;

import java.util.ArrayList;
import java.util.List;

public class PlantPhotosRequest {

    /**
     * Starts as an empty list, so a reply without "photos" leaves it empty rather than null.
     */
    @SerializedName("photos")
    @Expose
    public List<PlantPhoto> photos = new ArrayList<>();

}
