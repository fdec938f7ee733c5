/*
 * Holds one favorite as a line, stop, direction and transport type, plus display and timing values
 * that are filled in at run time. toJson writes only the identifying and descriptive fields as a
 * flat JSON object. fromJson reads the same keys back, returning null for an empty object or when
 * any key is missing or fails to parse. The version and items keys name the fields of the wrapper
 * in which FavoritesManager stores a list of these objects.
 */
package com.melrovia.apps.QMoves;

import app.map.SavedPlace;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteStop
{
    /**
     * Stored next to the items list; a stored list whose version differs from this value is
     * discarded on load.
     */
    public static final String SCHEMA_VERSION = "1";
    public static final String ITEMS_KEY = "items";
    public static final String VERSION_KEY = "version";

    private static final String FAVORITE_CODE_KEY = "favorite_code";
    private static final String LINE_NUMBER_KEY = "line_number";
    private static final String STOP_CODE_KEY = "stop_code";
    private static final String LINE_NAME_KEY = "line_name";
    private static final String LINE_NAME_SHORT_KEY = "line_name_short";
    private static final String STOP_NAME_KEY = "stop_name";
    private static final String TOWARDS_KEY = "towards";
    private static final String TRANSPORT_TYPE_KEY = "transport_type";
    private static final String ADDRESS_KEY = "address";
    private static final String ALIAS_NAME_KEY = "alias_name";

    // Serialized attributes
    public String favoriteCode;
    public int lineNumber;
    public String stopCode;
    /**
     * Direction flag, and one of the four parts of the key built by FavoritesManager.buildKey, so
     * two favorites that differ only here are distinct.
     */
    public boolean towards;
    public String lineName;
    public String lineNameShort;
    public String stopName;
    public TransportMngFactory.TransportType transportType;
    public SavedPlace address;
    /**
     * Either the generated form stopCode::stopName, which the adapters treat as no alias and
     * replace with stopName, or a user-chosen name.
     */
    public String alias;

    // Not serialized attributes
    public int minutesToNext;
    public String nextTimeText;
    public Boolean hasTimeData;
    public Boolean isRealTime;
    public int lineIconRes;
    public int lineColorRes;
    public int stopIconRes;
    public int lineColorOverlayRes;

    /**
     * lineNumber and towards are stored as a JSON number and boolean, and the transport type as
     * its toString text; a JSONException is printed and the partly filled object is still
     * returned.
     */
    public JSONObject toJson()
    {
        JSONObject objResult = new JSONObject();

        try
        {
            objResult.put(FAVORITE_CODE_KEY, this.favoriteCode);
            objResult.put(LINE_NUMBER_KEY, this.lineNumber);
            objResult.put(STOP_CODE_KEY, this.stopCode);
            objResult.put(LINE_NAME_KEY, this.lineName);
            objResult.put(STOP_NAME_KEY, this.stopName);
            objResult.put(LINE_NAME_SHORT_KEY, this.lineNameShort);
            objResult.put(TOWARDS_KEY, this.towards);
            objResult.put(TRANSPORT_TYPE_KEY, this.transportType.toString());
            objResult.put(ADDRESS_KEY, this.address.serialize());
            objResult.put(ALIAS_NAME_KEY, this.alias);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return objResult;
    }

    public static FavoriteStop fromJson(JSONObject _favSerialized)
    {
        if (_favSerialized.length() <= 0)
            return null;

        FavoriteStop result = new FavoriteStop();

        try
        {
            result.favoriteCode = _favSerialized.getString(FAVORITE_CODE_KEY);
            // Android's JSONObject.getString turns non-string values into text, so the number
            // written by toJson, e.g. 12, comes back as "12" and is parsed to 12; towards takes
            // the same route through Boolean.parseBoolean.
            result.lineNumber = Integer.parseInt(_favSerialized
                    .getString(LINE_NUMBER_KEY));
            result.stopCode = _favSerialized.getString(STOP_CODE_KEY);
            result.lineName = _favSerialized.getString(LINE_NAME_KEY);
            result.stopName = _favSerialized.getString(STOP_NAME_KEY);
            result.lineNameShort = _favSerialized
                    .getString(LINE_NAME_SHORT_KEY);
            result.towards = Boolean.parseBoolean(_favSerialized
                    .getString(TOWARDS_KEY));
            // valueOf needs the exact constant name, so stored text that matches no constant
            // throws and the whole favorite is rejected.
            result.transportType = TransportMngFactory.TransportType.valueOf(_favSerialized
                    .getString(TRANSPORT_TYPE_KEY));
            result.address = SavedPlace.fromSerialized(_favSerialized
                    .getString(ADDRESS_KEY));
            result.alias = _favSerialized.getString(ALIAS_NAME_KEY);
        } catch (Exception _ignored)
        {
            // Any failure, including a missing key, yields null rather than a partly filled
            // favorite.
            _ignored.printStackTrace();
            return null;
        }

        return result;
    }
}
