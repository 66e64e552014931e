/*
 * Plain holder for an email address and a password.
 */
package evsaria.foundations.data.request;

public class PasswordResetRequest {

    public String email;
    public String password;

}
