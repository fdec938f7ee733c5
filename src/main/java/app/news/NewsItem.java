package app.news;

import android.content.Context;

import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

/**
 * Serialized form is version:::title:::link:::date:::type:::content. FIELD_COUNT and parseFields
 * must stay in step with serialize().
 */
public class NewsItem {

    //region Public constants
    final public static String SEPARATOR = ":::";
    final public static int FIELD_COUNT = 6;

    final public static int VERSION = 1;
    //endregion Public constants

    //region Public fields

    public String title;
    public String date;
    public String content;
    public String link;
    public int version = VERSION;
    public int type;

    //endregion Public fields

    //region Static methods

    //de-serialize
    public static NewsItem deserialize(String _objectSerialized) {

        // A null argument throws before this check.
        if(_objectSerialized.length() <= 0){
            return null;
        }
        // The separator is used as a regex, which is literal here. A field containing ":::" shifts
        // every later field, and pieces past the sixth are ignored. The -1 limit keeps trailing
        // empty strings, so an empty content still gives 6 fields.
        String[] fields = _objectSerialized.split(SEPARATOR, -1);

        // A non-empty input always splits to at least one field; one made only of separators has
        // an empty version, which throws below.
        if(fields.length < 1){
            return null;
        }
        // A non-numeric version throws NumberFormatException to the caller.
        int version = Integer.parseInt(fields[0]);
        return parseFields(version, fields);
    }

    private static NewsItem parseFields(int _version, String[] _fields){
        NewsItem object = null;

        // Any other version gives null.
        if(_version == VERSION){
            if(_fields.length < FIELD_COUNT){
                return null;
            }
            object = new NewsItem();
            object.version = _version;
            object.title = _fields[1];
            object.link = _fields[2];
            object.date = _fields[3];
            object.type = Integer.parseInt(_fields[4]);
            object.content = _fields[5];
        }
        return object;
    }

    /** Return icon for a news of type ...*/
    public static int getNewsIcon(Context _context, int _transportId){
        ITransportMng transport = TransportMngFactory.getTransportMng(_transportId, _context);
        // Returns -1 when no transport manager exists for the id.
        return transport != null ? transport.getResourceId(ITransportMng.TransportResourceType.NEWS_ICON) : -1;
    }

    /** Return color for a news of type ...*/
    public static int getNewsColor(Context _context, int _transportId){
        ITransportMng transport = TransportMngFactory.getTransportMng(_transportId, _context);
        // Returns -1 when no transport manager exists for the id.
        return transport != null ? transport.getResourceId(ITransportMng.TransportResourceType.NEWS_COLOR) : -1;
    }

    /** Return the news feed URL of the given transport */
    public static String getNewsUrl(Context _context, int _transportId){
        ITransportMng transport = TransportMngFactory.getTransportMng(_transportId, _context);
        return transport != null ? transport.getNewsUrl(_context) : "";
    }
    //endregion Static methods

    //region Public methods

    //serialize
    public String serialize() {
        // Null fields are written as the text "null" and come back as that text.
        String serialized = String.valueOf(version);
        serialized += SEPARATOR;
        serialized += title;
        serialized += SEPARATOR;
        serialized += link;
        serialized += SEPARATOR;
        serialized += date;
        serialized += SEPARATOR;
        serialized += Integer.toString(type);
        serialized += SEPARATOR;
        serialized += content;
        return serialized;
    }

    public String getContent() {
        return content;
    }
    public String getDate() {
        return date;
    }
    public String getTitle() {
        return title;
    }
    public String getLink() {
        return link;
    }
    public int getType() {
        return type;
    }

    public void setContent(String _content) {
        content = _content;
    }
    public void setDate(String _date) {
        this.date = _date;
    }
    public void setTitle(String _title) {
        this.title = _title;
    }
    public void setLink(String _link) {
        this.link = _link;
    }
    public void setType(int _type) {
        this.type = _type;
    }
    //endregion Public methods
}
