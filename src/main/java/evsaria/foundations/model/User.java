package evsaria.foundations.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Account sent to and read from the auth endpoints. Gson uses the field names as the JSON keys.
 * roles holds role names such as "guest" or "user".
 */
public class User {

    public int id;
    public String email;
    public String password;
    public String username;
    public String display_name;
    public List<String> roles = new ArrayList<>();

    public User() {
    }

    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public boolean isInRole(String role) {
        return roles != null && roles.contains(role);
    }
}
