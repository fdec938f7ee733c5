/*
 * Collects news for one transport in the background and delivers the items to a listener held by
 * weak reference. doInBackground takes the first NewsSource and chooses RSS parsing or HTML
 * scraping by transport id; both paths return null on any exception. The HTML path builds one item
 * per headline, then fills content and link by position from separate element lists. onPostExecute
 * passes the list, possibly null, to the listener if it is still reachable, and then clears the
 * reference.
 */
package app.news;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import app.cache.UrlContentCache;
import app.common.AppUtils;
import app.common.FileLogger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsTask extends AsyncTask<NewsSource, String, List<NewsItem>> {

    //region Private constants
    private static final String TAG = "AsyncNewsCollector";
    /**
     * Limit passed to AppUtils.truncateText for RSS descriptions before they are converted from
     * HTML to plain text.
     */
    private static final int MAX_TEXT_LENGTH = 165;
    //endregion Private constants

    //region Private vars
    private WeakReference<NewsListener> listener = null;
    private Context context = null;
    //endregion Private veriables

    //region Private methods

    private List<NewsItem> getHtmlNews(String _urlAddress, int _transport) {

        List<NewsItem> newsList = null;

        try {
            Document doc = null;
            // When UrlContentCache has a copy of the page, that copy is parsed instead of
            // fetching. The URL is still passed as the base so that abs:href links resolve against
            // it, and a null charset lets Jsoup detect the encoding.
            InputStream cachedSource = UrlContentCache.getContent(context, _urlAddress);
            if(cachedSource != null){
                doc = Jsoup.parse(cachedSource, null, _urlAddress);
            }
            else {
                doc = Jsoup.connect(_urlAddress).get();
            }

            newsList = new ArrayList<NewsItem>();

            //Now we grab the news titles
            Elements divs = doc.select("div.views-field-title"); // get all contents
            // Headlines set the item count: every later scan writes into these items by index, and
            // date stays empty for HTML news.
            for (Element div : divs) {

                NewsItem newsItem = new NewsItem();

                newsItem.setType(_transport);
                newsItem.setDate("");
                newsItem.setTitle(div.text());

                newsList.add(newsItem);
            }

            //First scanm for contents
            int contentIndex = 0;
            Elements teaserDivs = doc.select("div.views-field-field-entradilla-value"); // get all "teaser" contents
            for (Element contentDiv : teaserDivs) {
                // Teasers are matched to headlines purely by position. Surplus teasers are logged
                // and dropped, and a headline without one keeps a null content.
                if(contentIndex >= newsList.size()){
                    //Teams must match
                    FileLogger.error(TAG, "getHTMLNews: More contents than headlines!!!");
                    break;
                }
                newsList.get(contentIndex).setContent(Html.fromHtml(contentDiv.text()).toString());
                contentIndex ++;
            }

            //Second we scan for links
            int linkIndex = 0;
            Elements linkDivs = doc.select("div.views-field-view-node"); // get all divs with class views-field-view-node = "links"
            for (Element link : linkDivs) {
                //Update news link
                if(linkIndex >= newsList.size()){
                    FileLogger.error(TAG, "getHTMLNews: More links than headlines!!!");
                    break;
                }
                // Takes the first anchor with an href inside the div and resolves it to an
                // absolute URL against the page address; a div without such an anchor yields an
                // empty link.
                String urlNew = link.select("a[href]").attr("abs:href");
                newsList.get(linkIndex).setLink(urlNew);

                linkIndex ++;
            }
        }
        catch (Exception ex){
            StringBuilder message = new StringBuilder("getHTMLNews: ");
            message.append(ex.toString());
            FileLogger.error(TAG, message.toString());
            FileLogger.error(TAG, "getHTMLNews: No HTML valid source or error while parsing!");
            // Any failure, including one after some items were built, discards the partial list
            // and returns null.
            newsList = null;
        }

        return newsList;
    }

    private List<NewsItem> getRssNews(String _urlAddress, int _transport) {

        List<NewsItem> newsList = null;

        try {
            RssParser parser = new RssParser(context, _urlAddress);
            List<RssItem> rssNewsList = parser.parse();

            newsList = new ArrayList<NewsItem>();

            FileLogger.debug(TAG, "getRssNews: Starting transforming RSSNews from " + _urlAddress);
            int index = 0;
            // Each RSS item maps to one NewsItem in feed order; a null description throws at the
            // length log and fails the whole feed.
            for (RssItem rssNews : rssNewsList) {

                NewsItem newsItem = new NewsItem();

                newsItem.setType(_transport);
                newsItem.setLink(rssNews.getLink());
                newsItem.setDate(rssNews.getPubDate());
                newsItem.setTitle(rssNews.getTitle());
                FileLogger.debug(TAG, "getRssNews: Processing news piece #" +
                        Integer.toString(index) + " len: " + Integer.toString(rssNews.getDescription().length()));
                // Truncation runs on the raw description before HTML conversion, so the
                // MAX_TEXT_LENGTH limit applies to text that may still contain markup.
                String truncated = AppUtils.truncateText(rssNews.getDescription(), MAX_TEXT_LENGTH);
                newsItem.setContent(Html.fromHtml(truncated).toString());

                newsList.add(newsItem);
            }
            FileLogger.debug(TAG, "getRssNews: Finish the transforming RSSNews from " + _urlAddress);
        }
        catch (Exception ex){
            StringBuilder message = new StringBuilder("getRssNews: ");
            message.append(ex.toString());
            FileLogger.error(TAG, message.toString());
            FileLogger.error(TAG, "getRssNews: No RSS source available!");
            newsList = null;
        }

        return newsList;
    }

    //endregion Private methods

    //region Public methods
    public NewsTask(Context _context)
    {
        this.context = _context;
    }
    //endregion Public methods

    //region Overridden methods

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<NewsItem> doInBackground(NewsSource... _params) {
        // Only the first NewsSource is read, and any extra sources are ignored; the listener is
        // captured here for onPostExecute.
        listener = _params[0].listener;
        int transport = _params[0].transportId;
        String urlAddress = _params[0].url;

        FileLogger.debug(TAG, "doInBackground: Reading feeds from " + urlAddress);
        List<NewsItem> newsList = null;
        // Transports 0 and 2 are read as RSS, the rest are scraped from HTML
        if(transport != 0 && transport != 2){
           newsList = getHtmlNews(urlAddress, transport);
        }
        else{
            newsList = getRssNews(urlAddress, transport);
        }

        return newsList;
    }

    @Override
    protected void onProgressUpdate(String... _progress) {
    }

    @Override
    protected void onPostExecute(List<NewsItem> _newsList) {

        // A missing or already collected listener means the list is dropped after logging.
        if(listener == null){
            FileLogger.error(TAG, "onPostExecute: Reference to listener NewsCollector is null!!");
            return;
        }
        NewsListener collector = listener.get();
        if(collector != null) {
            // A null list is still delivered, so listeners must treat null as a failure.
            FileLogger.debug(TAG, "onPostExecute: Number of news returned: " + (_newsList != null ? _newsList.size() : "null"));
            collector.onNewsCollected(_newsList);
            listener.clear();
        }
        else{
            FileLogger.error(TAG, "onPostExecute: Reference to listener NewsCollector is null!!");
        }
    }

    //endregion Overridden methods
}
