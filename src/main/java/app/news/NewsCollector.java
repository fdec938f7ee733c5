package app.news;

import android.content.Context;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import app.common.FileLogger;
import app.common.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that starts one NewsTask per configured transport and keeps the news stored by
 * transport id.
 */
public class NewsCollector {

    //region Private constants
    private static final String TAG = "NewsCollector";
    //endregion Private constants

    //region Private vars
    private static NewsCollector instance = null;
    private Map<Integer, List<NewsItem>> newsByTransport = new HashMap<Integer, List<NewsItem>>();
    //endregion Private vars

    //region Static methods
    public static synchronized NewsCollector getInstance() {
        if (instance == null) {
            instance = new NewsCollector();
        }
        return instance;
    }
    //endregion Static methods

    //region Public methods

    /** Each task answers once through _listener.onNewsCollected. */
    public void fetchAll(Context _context, NewsListener _listener) {
        for (Integer transportId : TransportMngFactory.getTransportIds(_context)) {
            NewsSource source = new NewsSource();
            source.listener = new WeakReference<NewsListener>(_listener);
            source.transportId = transportId;
            source.url = NetworkUtils.serverUrl(NewsItem.getNewsUrl(_context, transportId));

            FileLogger.debug(TAG, "fetchAll: Requesting news of transport " + Integer.toString(transportId));
            new NewsTask(_context).execute(source);
        }
    }

    public void storeNews(List<NewsItem> _news, int _transportId) {
        newsByTransport.put(_transportId, new ArrayList<NewsItem>(_news));
    }

    /** Returns an ArrayList, or null when nothing is stored for the id. */
    public List<NewsItem> getNews(int _transportId) {
        return newsByTransport.get(_transportId);
    }

    public int getNewsCount(int _transportId) {
        List<NewsItem> news = newsByTransport.get(_transportId);
        return news != null ? news.size() : 0;
    }

    //endregion Public methods
}
