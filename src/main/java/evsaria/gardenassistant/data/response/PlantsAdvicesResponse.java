/*
 * Gson reply carrying a list of PlantAdvice under "advices", empty when the key is absent.
 */
package evsaria.gardenassistant.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.PlantAdvice;

import java.util.ArrayList;
import java.util.List;

public class PlantsAdvicesResponse {

    @SerializedName("advices")
    @Expose
    public List<PlantAdvice> advices = new ArrayList<>();

}
