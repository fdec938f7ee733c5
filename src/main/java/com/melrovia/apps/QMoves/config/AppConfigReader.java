/*
 * Reads key/value settings from the app's "appconfig" XML resource into a static map once, on the
 * first getConfigValue call, then serves every later lookup from that map. loadConfig resolves the
 * resource by name, and parseConfigFile walks it with a pull parser, collecting the name and value
 * attributes of each param tag. Failures are logged and show up as null returns. A failed load
 * leaves the cache null, so the next call tries again. The public static strings are the keys
 * callers pass to getConfigValue.
 */
package com.melrovia.apps.QMoves.config;

import android.content.Context;
import android.content.res.XmlResourceParser;

import app.common.FileLogger;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppConfigReader {
    
    private static final String logTag = "AppConfigReader";
    
    /**
     * Shared by all callers; null means the config has not been loaded yet.
     */
    private static HashMap<String, String> configCache = null;
    
    public static String numberOfTransports = "number_of_transports";
    public static String transportBaseNameStringsFile = "transport_base_name_strings_file";
    public static String transportIdSubway = "transport_id_subway";
    public static String transportIdTram = "transport_id_tram";
    public static String transportIdBus = "transport_id_bus";
    public static String transportIdTrain = "transport_id_train";
    public static String langSpanish = "lang_spanish";
    public static String langEnglish = "lang_english";
    public static String langGerman = "lang_german";
    public static String langFrench = "lang_french";
    public static String langPortuguese = "lang_portuguese";
    public static String langEuskera = "lang_euskera";
    public static String maxTransferDistance = "max_transfer_distance";
    public static String cityCenterLatitude = "city_center_latitude";
    public static String cityCenterLongitude = "city_center_longitude";
    public static String minUrbanLatitude = "min_urban_latitude";
    public static String minUrbanLongitude = "min_urban_longitude";
    public static String maxUrbanLatitude = "max_urban_latitude";
    public static String maxUrbanLongitude = "max_urban_longitude";
    public static String minSuburbanLatitude = "min_suburban_latitude";
    public static String minSuburbanLongitude = "min_suburban_longitude";
    public static String maxSuburbanLatitude = "max_suburban_latitude";
    public static String maxSuburbanLongitude = "max_suburban_longitude";
    public static String addressSuggestionRefineTerm = "address_suggestion_refine_term";
    public static String distanceUrbanGranularity = "distance_urban_granularity";
    public static String maxDistanceToUrbanStops = "max_distance_to_urban_stops";
    public static String distanceSuburbanGranularity = "distance_suburban_granularity";
    public static String maxDistanceToSuburbanStops = "max_distance_to_suburban_stops";
    public static String newsUrlTransportBasename = "news_url_transport_basename";
    public static String newsColorTransportBasename = "news_color_transport_basename";
    public static String googlePlayUrl = "google_play_url";    
    public static String realtimeTransportsAvailable = "realtime_transports_available";
    public static String drawpathMaxDistancePathStop = "drawpath_max_distance_path_stop";


    /**
     * Returns null in three cases: the load failed, the key is absent, or a param tag had the name
     * but no value attribute, since that stores a null value under the key.
     */
    public static String getConfigValue(Context context, String key) {    
        
        if (AppConfigReader.configCache == null) {
            if (loadConfig(context) == false) {
                FileLogger.error(logTag, "GetConfigValue: AppConfig data can`t be loaded!!");
                return null;
            }
        }           
        
        if (AppConfigReader.configCache.containsKey(key) == false) {
            FileLogger.error(logTag, "GetConfigValue: Key " + key + " does not exists");
            return null;
        }
        
        return AppConfigReader.configCache.get(key);
    }
    
    
    private static boolean loadConfig(Context context) {

        boolean success = true;
        
        // Repeats the caller's check so that a direct call does not parse the resource a second
        // time.
        if (AppConfigReader.configCache != null) {
            return true;
        }

        int appconfigResId = 0;
        try {
            // Looks up an xml resource named "appconfig" in the app's own package.
            appconfigResId = context.getResources().getIdentifier("appconfig", "xml", context.getPackageName());
        } catch (Exception e) {
            FileLogger.error(logTag, "Load: Error while getting appconfig resId");
            return false;
        }  
        
        // A null result keeps the cache unloaded and makes loadConfig return false.
        AppConfigReader.configCache = AppConfigReader.parseConfigFile(context, appconfigResId);
        
        if (AppConfigReader.configCache == null) {
            success = false;
        }

        if (success == false) {
            FileLogger.error(logTag, "Load: Can't load appConfig data!!");
        }
        
        return success;        
    }

   
    
    private static HashMap<String, String> parseConfigFile(Context context, int resourceID) {
        
        XmlResourceParser parser = context.getResources().getXml(resourceID);
        
        int event = -1;        
        HashMap<String, String> retVal = new HashMap<String,String>();
        
        try {
            // The first next() moves past the document start. getEventType then reads that current
            // event, and the loop calls next() after handling each event. Example: for a config
            // tag wrapping a param tag with name "x" and value "1", the outer start tag is
            // skipped, the param start tag stores x→1, and the loop ends at END_DOCUMENT.
            event = parser.next();
            
            event = parser.getEventType();     
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagname = parser.getName(); 
                 
                switch (event) {
                  // Each <param> tag holds one name/value pair of the configuration
                  case XmlPullParser.START_TAG:
                      // The tag name is matched without regard to case. Only start tags are
                      // examined, where getName is non-null.
                      if (tagname.equalsIgnoreCase("param")){
                          String paramName = null;
                          String paramValue = null;
                          

                          paramName = parser.getAttributeValue(null, "name");
                          paramValue = parser.getAttributeValue(null, "value");
                          // A repeated name overwrites the earlier value, so the last param tag
                          // wins.
                          retVal.put(paramName, paramValue);                         
                      }
                      break;
                  }
                
                event = parser.next();
            }

            // Returning from inside try still runs the finally block, so the parser is closed on
            // success as well.
            return retVal;
                
        } catch (XmlPullParserException e) {
            // On a parse or read error, any pairs gathered so far are discarded and the method
            // returns null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
     
        return null;
    }
}
