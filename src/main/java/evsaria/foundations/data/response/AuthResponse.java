package evsaria.foundations.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tokens returned by the login, refresh and anonymous-login endpoints. Also sent as the body of a
 * forced refresh, carrying only refresh_token.
 */
public class AuthResponse {

    @SerializedName("token")
    @Expose
    public String token;

    @SerializedName("refresh_token")
    @Expose
    public String refreshToken;

    /**
     * API context, the path segment after the API URL; "default" on this server.
     */
    @SerializedName("context")
    @Expose
    public String context;

}
