/*
 * Receives the news list from a collection run; a null list signals a failed fetch or parse.
 */
package app.news;

import java.util.List;

public interface NewsListener {
    void onNewsCollected(List<NewsItem> newsItems);
}
