/*
 * Gson reply of a garden store: a status string and the stored Garden. Callers read the new id
 * from garden.
 */
package evsaria.gardenassistant.data.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.Garden;

public class GardenResponse {

    @SerializedName("status")
    @Expose
    public String status;

    /**
     * The stored garden, with its id.
     */
    @SerializedName("garden")
    @Expose
    public Garden garden;

}
