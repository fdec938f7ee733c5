/*
 * Plain result holder whose defaults describe a failed login: ERROR status, empty strings and zero
 * lifetime.
 */
package app.login;

public class LoginToken {
    public enum LoginStatus{OK, ERROR};

    public LoginStatus status = LoginStatus.ERROR;
    public String accessToken = "";
    public String timestamp = "";
    public Long lifetime = 0l;
    public String userId = "";
}
