/*
 * Receives the token produced by a login attempt, whether it succeeded or not.
 */
package app.login;

public interface LoginListener {
    void onLoginResult(LoginToken _token);
}
