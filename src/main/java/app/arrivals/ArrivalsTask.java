/*
 * Fetches real-time arrivals for one stop on a background thread and reports them to an
 * ArrivalsListener on the main thread. fetchArrivals records the stop id, builds the stop URL and
 * starts the task. doInBackground POSTs a JSON options body with the stored login token as a
 * header and, on a 2xx reply, parses Arrival objects into a field. onPostExecute then hands that
 * list over together with the stop id.
 */
package app.arrivals;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.realtime.model.arrivals.Arrivals;
import com.melrovia.apps.realtime.model.arrivals.ArrivalsRequestBody;
import com.melrovia.apps.realtime.model.arrivals.ArriveItem;
import com.melrovia.apps.realtime.model.arrivals.DataItem;

import app.common.NetworkUtils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ArrivalsTask extends AsyncTask<URL, Integer, ArrivalsListener.ArrivalsResult> {

    //region Private vars

    private String stopId;

    private ArrivalsListener listener;

    private List<Arrival> arrivals = null;

    private OkHttpClient httpClient = new OkHttpClient();

    private Context context;

    //endregion Private vars

    //region Private methods

    private String buildUrl(String _stopId){
        // The stop id replaces %s in the path, and the result is then passed through
        // NetworkUtils.serverUrl before use.
        final String EMT_MADRID_SERVICES_URL = "https://openapi.emtmadrid.es/v2/transport/busemtmad/stops/%s/arrives/";
        return NetworkUtils.serverUrl(String.format(EMT_MADRID_SERVICES_URL, _stopId));
    }

    private String buildRequestBody(){

        ArrivalsRequestBody requestBody = new ArrivalsRequestBody();
        requestBody.setCultureInfo("ES");
        requestBody.setStatistics("N");
        requestBody.setDateTimeReferencedIncidenciesYYYYMMDD("");
        requestBody.setTextEstimationsRequiredYN("Y");
        requestBody.setTextStopRequiredYN("N");

        Gson gson = new Gson();
        String output = gson.toJson(requestBody);
        return output;
    }

    private List<Arrival> parseArrivals(String jsonArrivals) throws IOException{
        List<Arrival> arrivals = new ArrayList<Arrival>();

        Gson gson = new Gson();
        Arrivals response = gson.fromJson(jsonArrivals, Arrivals.class);

        // Only the first data entry is read, and each arrive item becomes one Arrival in response
        // order; an empty data list throws here, and doInBackground ends as GENERIC_ERROR.
        DataItem data = response.getData().get(0);
        for(ArriveItem item : data.getArrive()){
            arrivals.add(new Arrival(item.getStop(), item.getLine(), item.getEstimateArrive()));
        }

        return arrivals;
    }

    private String getAccessToken(){
        ConfigManager config = new ConfigManager(context);
        // Reads the token saved under login_token in ConfigManager; when none is stored, the
        // header carries an empty string.
        return config.getString("login_token", "");
    }

    //endregion Private methods

    public ArrivalsTask(ArrivalsListener _listener, Context _context){
        listener = _listener;
        context = _context;
    }

    //region Public methods

    public void fetchArrivals(String _stopId) {
        stopId = _stopId;
        URL  url = null;

        try {
            // If building the URL fails, the stack trace is printed and a null URL is still passed
            // to execute, so the request fails inside doInBackground's try block and is caught
            // there.
            url = new URL(buildUrl(_stopId));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // AsyncTask runs each instance only once, so a second fetchArrivals on the same task
        // throws IllegalStateException; create a new task for each fetch.
        execute(url);
    }

    //endregion Public methods

    //region Overriden methods

    @Override
    protected ArrivalsListener.ArrivalsResult doInBackground(URL... _url) {
        ArrivalsListener.ArrivalsResult callResult = ArrivalsListener.ArrivalsResult.GENERIC_ERROR;

        okhttp3.Response response = null;
        try{
            String requestBodyJson = buildRequestBody();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestBodyJson);

            Request request = new Request.Builder()
                    .url(_url[0])
                    .addHeader("accessToken", getAccessToken())
                    .post(requestBody)
                    .build();
            response = httpClient.newCall(request).execute();
            if(response.isSuccessful()) {
                // OK is set before the body is read and parsed; if either step throws, the catch
                // block puts GENERIC_ERROR back.
                callResult = ArrivalsListener.ArrivalsResult.OK;
                String json = response.body().string();
                arrivals = parseArrivals(json);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            callResult = ArrivalsListener.ArrivalsResult.GENERIC_ERROR;
        }
        finally{
            if(response != null){
                response.close();
            }
        }
        return callResult;
    }

    @Override
    protected void onPostExecute(ArrivalsListener.ArrivalsResult _result) {
        super.onPostExecute(_result);

        // The outcome sent on is recomputed here rather than taken from _result. It is OK only
        // when arrivals is non-empty, so a 2xx reply with no arrivals reaches the listener as
        // GENERIC_ERROR with an empty list, and a failed call as GENERIC_ERROR with null.
        ArrivalsListener.ArrivalsResult arrivalsResult = ArrivalsListener.ArrivalsResult.GENERIC_ERROR;
        if(listener != null)
        {
            if(arrivals != null && !arrivals.isEmpty()){
                arrivalsResult = ArrivalsListener.ArrivalsResult.OK;
            }
            listener.onArrivalsResult(arrivals, arrivalsResult, stopId);
        }
    }

    //endregion Overriden methods
}
