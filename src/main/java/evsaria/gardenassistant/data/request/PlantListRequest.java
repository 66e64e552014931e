package evsaria.gardenassistant.data.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.Plant;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of plant/search. Whether another page follows comes in the is_next_page header.
 */
public class PlantListRequest {

    @SerializedName("plants")
    @Expose
    public List<Plant> plants = new ArrayList<>();

}
