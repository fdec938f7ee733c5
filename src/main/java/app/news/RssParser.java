package app.news;

import android.content.Context;

import app.cache.UrlContentCache;
import app.common.FileLogger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the channel/item entries of an RSS 2.0 feed. The feed comes from UrlContentCache, and is
 * fetched live only on a cache miss. Exceptions go to the caller.
 */
public class RssParser {

    //region Private constants
    private static final String TAG = "RssParser";
    //endregion Private constants

    //region Private vars
    private Context context = null;
    private String url = null;
    //endregion Private vars

    //region Private methods
    /** Text of the first child element named _tag, or "" when there is none. */
    private static String childText(Element _item, String _tag) {
        Element child = _item.getElementsByTag(_tag).first();
        return child != null ? child.text() : "";
    }
    //endregion Private methods

    //region Public methods
    public RssParser(Context _context, String _url) {
        this.context = _context;
        this.url = _url;
    }

    public List<RssItem> parse() throws IOException {
        Document doc = null;
        InputStream cachedSource = UrlContentCache.getContent(context, url);
        if (cachedSource != null) {
            doc = Jsoup.parse(cachedSource, null, url, Parser.xmlParser());
        }
        else {
            doc = Jsoup.connect(url).parser(Parser.xmlParser()).get();
        }

        List<RssItem> items = new ArrayList<RssItem>();
        for (Element item : doc.select("channel > item")) {
            RssItem news = new RssItem();
            news.setTitle(childText(item, "title"));
            news.setLink(childText(item, "link"));
            news.setDescription(childText(item, "description"));
            news.setPubDate(childText(item, "pubDate"));
            items.add(news);
        }
        FileLogger.debug(TAG, "parse: " + Integer.toString(items.size()) + " items read from " + url);

        return items;
    }
    //endregion Public methods
}
