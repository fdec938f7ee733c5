/*
 * Performs one login request on a background thread and returns a LoginToken to a LoginListener on
 * the main thread. login stores the listener and starts the task. doInBackground sends a GET
 * carrying client id and pass key headers and, on a 2xx reply, parseLoginResponse builds an OK
 * token from the first data entry. Any other outcome yields a token that keeps its ERROR default.
 */
package app.login;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.melrovia.apps.realtime.model.login.DataItem;
import com.melrovia.apps.realtime.model.login.Login;

import app.common.NetworkUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Calendar;

public class LoginTask extends AsyncTask<Void, Void, LoginToken> {

    private LoginListener listener;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final static String LOGIN_URL = "https://openapi.emtmadrid.es/v2/mobilitylabs/user/login/";  // EMT_MADRID_LOGIN_URL
    private final static String CLIENT_ID = "YOUR_CLIENT_ID";                     //MY_CLIENT_ID
    private final static String PASS_KEY = "YOUR_PASS_KEY";

    private LoginToken parseLoginResponse(ResponseBody _jsonResponse) throws IOException {

        //handler Exceptions here ??
        final Gson gson = new Gson();
        final String responseString = _jsonResponse.string();
        final Login loginResponse = gson.fromJson(responseString, Login.class);

        final LoginToken result = new LoginToken();
        // An empty data list throws here; the exception propagates to doInBackground, which then
        // marks its own default token as ERROR.
        final DataItem dataItem = loginResponse.getData().get(0);
        result.status = LoginToken.LoginStatus.OK;
        // userId is the response's idUser, and lifetime the expiration date value, which callers
        // store as the token's expiry.
        result.userId = dataItem.getIdUser();
        result.accessToken = dataItem.getAccessToken();
        result.lifetime = dataItem.getTokenDteExpiration().getDate();
        // The fetch time is stored as a decimal string of epoch milliseconds.
        result.timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());

        return result;
    }

    @Override
    protected LoginToken doInBackground(Void... _noParams) {
        LoginToken result = new LoginToken();
        okhttp3.Response response = null;
        try{
            final Request request = new Request.Builder()
                    .url(NetworkUtils.serverUrl(LOGIN_URL))
                    .addHeader("X-ClientId", CLIENT_ID)
                    .addHeader("passKey", PASS_KEY)
                    .build();
            response = httpClient.newCall(request).execute();
            // A non-2xx reply leaves result as the fresh token, whose status defaults to ERROR.
            if(response.isSuccessful()) {
                result = parseLoginResponse(response.body());
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            // If parsing threw, result still refers to the default token, because the assignment
            // never completed.
            result.status = LoginToken.LoginStatus.ERROR;
        }
        finally{
            if(response != null){
                response.close();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(LoginToken _loginToken) {
        super.onPostExecute(_loginToken);
        // The listener is set only by login, which is also the call that starts the task.
        listener.onLoginResult(_loginToken);
    }

    public void login(LoginListener _loginResultListener) {
        listener = _loginResultListener;
        // AsyncTask allows one execute per instance, so each login needs a new LoginTask.
        execute();
    }
}
