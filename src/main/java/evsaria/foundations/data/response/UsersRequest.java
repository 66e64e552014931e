/*
 * Gson fills users from the JSON "items" array, reading each element as a User.
 */
package evsaria.foundations.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import evsaria.foundations.model.User;

import java.util.List;

public class UsersRequest {

    @SerializedName("items")
    @Expose
    public List<User> users;

}
