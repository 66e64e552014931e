/*
 * Gson reply carrying a list of PlantRelation under "relations", empty when the key is absent.
 */
package evsaria.gardenassistant.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.PlantRelation;

import java.util.ArrayList;
import java.util.List;

public class PlantsRelationsResponse {

    @SerializedName("relations")
    @Expose
    public List<PlantRelation> relations = new ArrayList<>();

}
