package app.news;

/** One item of an RSS 2.0 feed. */
public class RssItem {

    //region Private vars
    private String title = "";
    private String link = "";
    private String pubDate = "";
    private String description = "";
    //endregion Private vars

    //region Public methods
    public String getTitle() {
        return title;
    }
    public String getLink() {
        return link;
    }
    public String getPubDate() {
        return pubDate;
    }
    public String getDescription() {
        return description;
    }

    public void setTitle(String _title) {
        this.title = _title;
    }
    public void setLink(String _link) {
        this.link = _link;
    }
    public void setPubDate(String _pubDate) {
        this.pubDate = _pubDate;
    }
    public void setDescription(String _description) {
        this.description = _description;
    }
    //endregion Public methods
}
