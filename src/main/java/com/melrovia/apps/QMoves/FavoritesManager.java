/*
 * Keeps the in-memory list of favorite stops and persists it as one versioned JSON string in the
 * app's shared preferences, rewriting the whole list after each add, remove or alias change. Each
 * favorite is identified by a key built from line number, stop code, direction and transport type;
 * find, remove and isFavorite compare these keys ignoring case. When adding or migrating, line and
 * stop details are looked up through the transport manager. When loading, display resources are
 * rebuilt through the line and stop factories, and next-arrival minutes are optionally computed
 * from a frequency table or a live source. A stored string that is not JSON is treated as a
 * comma-separated format, converted, saved and then loaded.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.FileLogger;
import app.map.MapHelper;
import app.map.SavedPlace;

import com.melrovia.apps.QMoves.config.TransportTimeTables;
import com.melrovia.apps.QMoves.datamodel.Frequencies.TimeCalculatorFrequency;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TimeCalculator;
import com.melrovia.apps.QMoves.datamodel.TransportLineFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.TransportStopFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Keeps the list of favorite stops and stores it in the shared preferences
public class FavoritesManager
{
    public static final String LOG_TAG = "FavoritesStop";
    public static final String PREFS_NAME = "FavoritesStopsPref";
    public static final String PREFS_KEY = "FavoritesStops";
    public static final String ENTRY_SEPARATOR = ";;;;";

    /**
     * Shared with callers: getFavorites returns this same list, and load clears and refills it in
     * place.
     */
    private ArrayList<FavoriteStop> favorites = new ArrayList<FavoriteStop>();
    private Context context;

    /**
     * Result of resolveLineInfo; fields left unset stay at zero or null, and latitude and
     * longitude stay 0 when no matching stop is found.
     */
    private class LineStopInfo
    {
        String lineName;
        String lineNameShort;
        String stopName;
        int iconRes;
        int stopIconRes;
        int overlayColorRes;
        int colorRes;
        boolean towards;
        double longitude;
        double latitude;
    }

    public FavoritesManager(Context _context)
    {
        this.context = _context;
    }

    // Gets info related with a line
    private LineStopInfo resolveLineInfo(int _lineNumber, String _stopCode,
                                         TransportMngFactory.TransportType _transportType)
    {
        LineStopInfo result = new LineStopInfo();
        result.stopName = "";
        result.towards = true;

        ITransportMng transportMng = TransportMngFactory.createTransportMng(
                _transportType, this.context);
        if (transportMng != null)
        {
            boolean lineFound = false;
            boolean oppositeAlreadyChecked = false;
            boolean getLineInPath = true;

            while (!lineFound && !oppositeAlreadyChecked)
            {
                ILine line = transportMng.findLine(_lineNumber,
                        getLineInPath, true, false, true);
                if (line != null)
                {
                    result.lineName = line.getName();
                    result.lineNameShort = line.getShortName();
                    result.iconRes = line.getGraphicalResId(
                            ILine.LineGraphicalResType.TRANSPORT_ICON,
                            String.valueOf(_lineNumber));
                    result.colorRes = line.getGraphicalResId(
                            ILine.LineGraphicalResType.TRANSPORT_COLOR,
                            String.valueOf(_lineNumber));
                    result.overlayColorRes = line.getGraphicalResId(
                            ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY,
                            String.valueOf(_lineNumber));

                    // Now find the right direction if possible
                    for (int i = 0; i < line.getStops().size() && !lineFound; i++)
                    {
                        IStop stop = (IStop) line.getStops().get(i);
                        String stopCity = stop.getCode();
                        // Stop codes are matched against each stop's getCode value, ignoring case.
                        if (stopCity.equalsIgnoreCase(_stopCode))
                        {
                            result.stopName = String.valueOf(stop.getName());
                            result.towards = getLineInPath;
                            // Get the stop icon
                            result.stopIconRes = stop
                                    .getResourceId(
                                            IStop.StopGraphicalResType.STOP,
                                            line.getNumber());
                            // The coordinates pass through floatValue, so they keep only float
                            // precision before being widened back to double.
                            result.latitude = stop.getLatitude().floatValue();
                            result.longitude = stop.getLongitude().floatValue();

                            lineFound = true;
                        }
                    }
                }

                // Switches to the other direction after the first miss; a second miss ends the
                // loop.
                if (!lineFound && getLineInPath)
                {
                    getLineInPath = false; // try finding the other possibility
                } else if (!lineFound && !getLineInPath)
                {
                    oppositeAlreadyChecked = true;
                }
            }
        }

        return result;
    }

    private SavedPlace resolveAddress(Context _context, double _latitude,
                                      double _longitude)
    {
        return MapHelper.getAddressAt(_context, _latitude, _longitude);
    }

    // Gets the live minutes to the next arrival for a favorite stop
    private int calculateLiveMinutes(FavoriteStop _favStop)
    {
        ITransportMng transportMngRealTime = TransportMngFactory.createTransportMng(_favStop.transportType, this.context);
        return transportMngRealTime.getMinutesToArrival(this.context, _favStop.transportType,
                _favStop.lineNumber, _favStop.stopCode, _favStop.towards);
    }

    private int calculateFrequencyMinutes(FavoriteStop _favStop)
    {
        // Calculate using frequencies
        TimeCalculatorFrequency calc = new TimeCalculatorFrequency(this.context,
                _favStop.transportType);
        // Only the minutes-to-next field of the frequency result is used.
        return calc.calculateFrequency(_favStop.lineNumber,
                _favStop.stopCode, _favStop.towards).mMinutesToNext;
    }

    /**
     * Writes {"version": SCHEMA_VERSION, "items": [...]} under PREFS_KEY, replacing what was
     * stored, and commit writes synchronously. On any exception the error is logged and nothing is
     * written.
     */
    private synchronized void save(
            ArrayList<FavoriteStop> _favoriteList)
    {
        if (_favoriteList == null)
        {
            FileLogger.error(LOG_TAG, "No favorites object!");
            return;
        }

        try
        {

            JSONArray serializedItems = new JSONArray();

            for (int i = 0; i < _favoriteList.size(); i++)
            {
                JSONObject serialized = _favoriteList.get(i).toJson();
                if (serialized != null)
                    serializedItems.put(serialized);
                else
                    FileLogger.error(LOG_TAG, "Error serializing favorite: "
                            + _favoriteList.get(i).favoriteCode);
            }

            JSONObject finalResult = new JSONObject();
            finalResult.put(FavoriteStop.VERSION_KEY, FavoriteStop.SCHEMA_VERSION);
            finalResult.put(FavoriteStop.ITEMS_KEY, serializedItems);

            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = this.context.getSharedPreferences(
                    PREFS_NAME, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_KEY, finalResult.toString());
            editor.commit();
        } catch (Exception _ignored)
        {
            FileLogger.error(LOG_TAG, "Error while saving favorites to config");
            _ignored.printStackTrace();
        }
    }

    public static String buildKey(int _lineCode, String _stopCode,
                                  boolean _towards, TransportMngFactory.TransportType _transportType)
    {
        StringBuilder orderKeysResult = new StringBuilder();
        orderKeysResult.append(String.valueOf(_lineCode));
        orderKeysResult.append(":");
        orderKeysResult.append(String.valueOf(_stopCode));
        orderKeysResult.append(":");
        orderKeysResult.append(Boolean.toString(_towards));
        orderKeysResult.append(":");
        orderKeysResult.append(_transportType.toString());
        return orderKeysResult.toString();
    }

    // Silently Add to favorites
    public synchronized void add(final int _lineNumber, final String _stopCode,
                                 final boolean _towards, final TransportMngFactory.TransportType _transportType)
    {
        FavoriteStop stop = new FavoriteStop();
        stop.stopCode = _stopCode;
        stop.lineNumber = _lineNumber;
        stop.transportType = _transportType;
        stop.towards = _towards;
        // Replaced by the stopCode::stopName form once line info is resolved.
        stop.alias = _stopCode;

        LineStopInfo info = this.resolveLineInfo(_lineNumber, _stopCode, _transportType);
        if (info != null)
        {
            stop.lineName = info.lineName;
            stop.lineNameShort = info.lineNameShort;
            stop.stopName = info.stopName;
            stop.lineIconRes = info.iconRes;
            stop.stopIconRes = info.stopIconRes;
            stop.lineColorOverlayRes = info.overlayColorRes;
            stop.lineColorRes = info.colorRes;
            stop.address = this.resolveAddress(this.context,
                    info.latitude, info.longitude);

            // The aliases are CODE::Name
            stop.alias = stop.stopCode + "::" + info.stopName;

            // Build the favorite key
            stop.favoriteCode = buildKey(stop.lineNumber, stop.stopCode,
                    stop.towards, stop.transportType);
            // Both flags start false, which the favorites adapter shows as the loading state.
            stop.hasTimeData = stop.isRealTime = false;
        }

        // Add to the final favorites list
        this.favorites.add(stop);

        this.save(this.favorites);
    }

    // Gets current list of favorites
    public ArrayList<FavoriteStop> getFavorites()
    {
        return this.favorites;
    }

    // Checks if a stop code is among the favorites
    public boolean containsStop(String _stopCode)
    {
        for (FavoriteStop item : this.favorites)
        {
            if (item.stopCode.equalsIgnoreCase(_stopCode))
                return true;
        }

        return false;
    }

    // Checks if a given line and stop is already among the favorites
    public boolean isFavorite(String _lineNumber,
                              String _lineStop,
                              boolean _towards,
                              TransportMngFactory.TransportType _transportType)
    {
        // A null line or stop means not a favorite; a non-numeric line number makes parseInt throw
        // NumberFormatException.
        if (_lineNumber == null || _lineStop == null)
            return false;

        return this.find(Integer.parseInt(_lineNumber), _lineStop, _towards,
                _transportType) != null;
    }

    private boolean migrateOldFormat(String _oldSerializedFavList)
    {
        try
        {
            if (_oldSerializedFavList.length() == 0)
            {
                FileLogger.error(LOG_TAG,
                        "migrateOldFavorites: No favs to migrate");
                return false;
            }

            // Parse old format and detect the transport type, line number and
            // stop code
            ArrayList<FavoriteStop> favsToMigrate = new ArrayList<FavoriteStop>();
            String[] favsSplitByComma = _oldSerializedFavList.split(",");
            for (int i = 0; i < favsSplitByComma.length; i++)
            {
                // An entry without ":" gives -1 here, so substring throws and the whole conversion
                // fails.
                int colonPosition = favsSplitByComma[i].indexOf(":");
                String lineNumber = favsSplitByComma[i].substring(0,
                        colonPosition);
                String stopCode = favsSplitByComma[i]
                        .substring(colonPosition + 1);

                FavoriteStop migrated = new FavoriteStop();
                migrated.favoriteCode = lineNumber;
                migrated.favoriteCode += ":";
                migrated.favoriteCode += stopCode;
                migrated.stopCode = stopCode;
                // Old version always migrates to Buses
                migrated.lineNumber = Integer.parseInt(lineNumber);
                migrated.transportType = TransportMngFactory.TransportType.BUS;

                LineStopInfo lineInfo = this.resolveLineInfo(migrated.lineNumber,
                        migrated.stopCode, migrated.transportType);
                if (lineInfo != null)
                {
                    // The comma-separated entries carry no direction, so the one in which
                    // resolveLineInfo found the stop is used.
                    migrated.towards = lineInfo.towards;
                    migrated.lineName = lineInfo.lineName;
                    migrated.lineNameShort = lineInfo.lineNameShort;
                    migrated.stopName = lineInfo.stopName;
                    migrated.lineIconRes = lineInfo.iconRes;
                    migrated.stopIconRes = lineInfo.stopIconRes;
                    migrated.lineColorOverlayRes = lineInfo.overlayColorRes;
                    migrated.lineColorRes = lineInfo.colorRes;
                    migrated.address = this.resolveAddress(this.context,
                            lineInfo.latitude, lineInfo.longitude);

                    // The aliases are CODE::Name
                    migrated.alias = migrated.stopCode + "::" + lineInfo.stopName;

                    // Build the favorite key
                    migrated.favoriteCode = buildKey(migrated.lineNumber,
                            migrated.stopCode, migrated.towards,
                            migrated.transportType);
                    migrated.hasTimeData = migrated.isRealTime = false;
                }

                favsToMigrate.add(migrated);
            }

            this.save(favsToMigrate);

        } catch (Exception _ignored)
        {
            FileLogger.error(LOG_TAG,
                    "Can't migrate old-version favs: " + _oldSerializedFavList);
            _ignored.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Rebuilds the list from the stored string. Empty storage leaves it empty; text that is not
     * JSON or has no version goes through migrateOldFormat, and if that fails the stored value is
     * wiped. A version other than SCHEMA_VERSION also wipes it. Items that fail to deserialize are
     * skipped, but any other exception clears the whole list. With _calculateTime true, each
     * item's minutes and display text are also computed.
     */
    public synchronized void load(boolean _calculateTime)
    {
        int startIterIndex = 0;
        JSONObject storedJson = null;
        String n_version = null;
        boolean migrationDone = false;

        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME,
                0);
        String serializedFavsList = prefs.getString(PREFS_KEY, "");

        // Cleared first, so every early return leaves the list empty.
        favorites.clear();

        if (serializedFavsList.length() == 0)
        {
            FileLogger.error(LOG_TAG, "LoadListOfFavoritesStops:  No favs found in the store!");
            return;
        }

        try
        {
            // Parse serialized JSON favs
            storedJson = new JSONObject(serializedFavsList);

            // Now validate it
            n_version = storedJson.getString(FavoriteStop.VERSION_KEY);
        } catch (Exception _ignored)
        {
            // If parse failed, then try to migrate it. Otherwise, just give up
            if (this.migrateOldFormat(serializedFavsList))
            {
                // Now load values again using the migrated one
                serializedFavsList = prefs.getString(PREFS_KEY, "");
                favorites.clear();
                migrationDone = true;
            } else
            {
                // We can't do more. Just start again
                FileLogger
                        .error(LOG_TAG,
                                "LoadListOfFavoritesStops; Unknown favs format. Wiping config item to start from scratch");

                SharedPreferences prefsCleaner = this.context
                        .getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editorCleaner = prefsCleaner.edit();
                editorCleaner.putString(PREFS_KEY, "");
                editorCleaner.commit();

                return;
            }
        }

        try
        {
            if (migrationDone)
            {
                storedJson = new JSONObject(serializedFavsList);
                n_version = storedJson.getString(FavoriteStop.VERSION_KEY);
            }


            // A version mismatch is not converted; the stored favorites are discarded.
            if (!n_version.equalsIgnoreCase(FavoriteStop.SCHEMA_VERSION))
            {
                FileLogger
                        .error(LOG_TAG,
                                "LoadListOfFavoritesStops: Incompatible version number. Expected = "
                                        + FavoriteStop.SCHEMA_VERSION + " Found = "
                                        + n_version);

                SharedPreferences prefsCleaner = this.context
                        .getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editorCleaner = prefsCleaner.edit();
                editorCleaner.putString(PREFS_KEY, "");
                editorCleaner.commit();

                return;
            }

            // Load items
            JSONArray jsonItems = storedJson
                    .getJSONArray(FavoriteStop.ITEMS_KEY);
            int itemCount = jsonItems.length();
            JSONObject jsonObject = null;
            // startIterIndex is 0, so every stored item is read.
            for (int i = startIterIndex; i < itemCount; i++)
            {
                jsonObject = jsonItems.getJSONObject(i);
                FavoriteStop parsedFav = FavoriteStop.fromJson(jsonObject);
                if (parsedFav == null)
                {
                    FileLogger.error(FavoritesManager.LOG_TAG,
                            "Can't deserialize favorite "
                                    + Integer.toString(i));
                    continue;
                }

                // Get stop resources and info again
                ILine nLineItem = TransportLineFactory
                        .createLine(parsedFav.transportType);
                IStop nStop = TransportStopFactory
                        .createStop(parsedFav.transportType);

                parsedFav.lineColorRes = nLineItem
                        .getGraphicalResId(
                                ILine.LineGraphicalResType.TRANSPORT_COLOR,
                                String.valueOf(parsedFav.lineNumber));
                parsedFav.lineIconRes = nLineItem
                        .getGraphicalResId(
                                ILine.LineGraphicalResType.TRANSPORT_ICON,
                                String.valueOf(parsedFav.lineNumber));
                parsedFav.stopIconRes = nStop.getResourceId(
                        IStop.StopGraphicalResType.STOP, String.valueOf(parsedFav.lineNumber));
                parsedFav.lineColorOverlayRes = nLineItem
                        .getGraphicalResId(
                                ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY,
                                String.valueOf(parsedFav.lineNumber));
                parsedFav.hasTimeData = parsedFav.isRealTime = false;

                if (_calculateTime)
                {
                    // The transport's timetable type decides the source: a frequency table gives
                    // computed minutes, and any other type asks the transport manager for live
                    // minutes.
                    TransportTimeTables.TimeTableType timeTableType = TransportTimeTables
                            .getTimeTableType(parsedFav.transportType);
                    if (timeTableType == TransportTimeTables.TimeTableType.FREQUENCY_TIME_TABLE)
                    {
                        parsedFav.minutesToNext = this.calculateFrequencyMinutes(parsedFav);
                    } else
                    {
                        parsedFav.minutesToNext = this.calculateLiveMinutes(parsedFav);
                    }

                    // The minutes are also turned into display text, which the favorites adapter
                    // shows when next times are enabled.
                    parsedFav.nextTimeText = TimeCalculator
                            .formatMinutesForDisplay(this.context, parsedFav.minutesToNext);
                }

                // Add to favorites list
                this.favorites.add(parsedFav);
            }
        } catch (Exception e)
        {
            FileLogger.warning(LOG_TAG, "Exception while loading favorites!");
            e.printStackTrace();
            this.favorites.clear();
        }
    }

    /**
     * Scans the whole list and keeps the last index whose key matches ignoring case, so only one
     * of any duplicates is removed; the list is saved even when nothing matched.
     */
    public synchronized void remove(final int line, final String stop,
                                    final boolean _towards, final TransportMngFactory.TransportType _transportType)
    {
        String natKey = buildKey(line, stop, _towards, _transportType);
        int indexToRemove = -1;
        for (int i = 0; i < this.favorites.size(); i++)
        {
            if (this.favorites.get(i).favoriteCode.equalsIgnoreCase(natKey))
                indexToRemove = i;
        }

        if (indexToRemove != -1)
            this.favorites.remove(indexToRemove); // remove it from favorites

        this.save(this.favorites);
    }

    /**
     * Returns the first favorite whose key matches ignoring case, or null. Unlike the methods that
     * change the list, it is not synchronized.
     */
    public FavoriteStop find(int _line, String _stopCode, boolean _towards, TransportMngFactory.TransportType _transportType)
    {
        String natKey = buildKey(_line, _stopCode, _towards, _transportType);
        for (FavoriteStop nFav : this.favorites)
        {
            if (nFav.favoriteCode.equalsIgnoreCase(natKey))
                return nFav;
        }

        return null;
    }

    /**
     * Returns false when no favorite has the given key; otherwise sets the alias and saves. An
     * alias without "::" is shown by the adapters in place of the stop name.
     */
    public synchronized boolean setAlias(int _line, String _locationId, boolean _towards,
                                         TransportMngFactory.TransportType _transportType, String _newAliasName)
    {
        if (this.getFavorites() == null)
        {
            this.load(false);
            // If still is not loaded, then exit
            if (this.getFavorites() == null)
                return false;
        }

        FavoriteStop toChange = this.find(_line, _locationId, _towards,
                _transportType);
        if (toChange == null)
            return false;

        toChange.alias = _newAliasName;
        this.save(this.favorites);

        return true;
    }

    /**
     * Marks stops whose getCode value is a favorite stop code and returns how many were marked;
     * other stops are left as they were, not cleared.
     */
    public int markFavoriteStops(List<IStop> _possibleFavs)
    {
        int totalFavs = 0;
        for (IStop nItem : _possibleFavs)
        {
            // containsStop ignores case, so stop codes that differ only in letter case still mark
            // the stop.
            if (this.containsStop(nItem.getCode()))
            {
                nItem.setFavorite(true);
                totalFavs++;
            }
        }

        return totalFavs;
    }


}
