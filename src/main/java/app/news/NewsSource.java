package app.news;

import java.lang.ref.WeakReference;

/** Class holding data relatives to source that will provide news to be collected */
public class NewsSource {
    /**
     * Weak, so a pending task does not keep the listener alive. If the listener is collected, the
     * results are dropped.
     */
    public WeakReference<NewsListener> listener;
    public int transportId;
    public String url;
}
