/*
 * Gson maps the JSON "status" field into status through SerializedName.
 */
package evsaria.foundations.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusRequest {

    @SerializedName("status")
    @Expose
    public String status;

}
