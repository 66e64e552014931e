/*
 * Gson body holding a list of GardenInvitation under the JSON key "invitations".
 */
package evsaria.gardenassistant.data.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.gardenassistant.model.GardenInvitation;

import java.util.ArrayList;
import java.util.List;

public class GardenInvitationsRequest {

    /**
     * Starts empty rather than null.
     */
    @SerializedName("invitations")
    @Expose
    public List<GardenInvitation> invitations = new ArrayList<>();

}
