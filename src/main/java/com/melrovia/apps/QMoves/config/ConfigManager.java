/*
 * Stores typed settings in a private SharedPreferences file, keeping every value as a string and
 * parsing it back when read. Reads run getXxx → getStoredValue → getRawString and fall back to the
 * caller's default when the key is absent. Writes run setXxx → storeString → writeRawString, which
 * commits synchronously and reports success. Every read logs the key and the stored value.
 */
package com.melrovia.apps.QMoves.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.FileLogger;

public class ConfigManager {
    public static final String logTag = "ConfigManager";
    
    public static final String prefsFileName = "com.melrovia.apps.qmoves";
    SharedPreferences prefs;
    Context context;
    
    public ConfigManager(Context context) {
        this.prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE );
        this.context = context;
    }
    
    
    private String getRawString(String key) {                
        // The null default marks an absent key. A key holding a non-string preference makes
        // getString throw ClassCastException.
        return this.prefs.getString(key, null);
     
    }
       
    private boolean writeRawString(String key, String data) {
        boolean success = false;
        SharedPreferences.Editor editor = this.prefs.edit();
        
        if (editor != null) {
            editor.putString(key, data);
            // commit() writes to disk before returning and reports whether it succeeded. success
            // stays false if edit() yields null.
            success = editor.commit();
        }
        return success;
    }
    
    
    
    public boolean getBoolean(String key, boolean oDefaultValue)
    {
        Boolean oRetVal = oDefaultValue;
        
        String data = this.getStoredValue(key);
        if (data != null) {
            FileLogger.info(logTag, "Return boolean value " + data);
            // parseBoolean gives true only for "true" in any case. Any other stored text, for
            // example "yes", gives false rather than the default.
            oRetVal = Boolean.parseBoolean(data);
        } else {
            FileLogger.info(logTag, "Return default boolean value " + oDefaultValue);
        }
      
        return oRetVal;
        
    }
    
    public int getInt(String key, int oDefaultValue)
    {
        int oRetVal = oDefaultValue;
   
        String data = this.getStoredValue(key);
        if (data != null) {
            FileLogger.info(logTag, "Return integer value " + data);
            // Throws NumberFormatException for text that is not an int, for example "3000000000"
            // written by setLong.
            oRetVal = Integer.parseInt(data);
        } else {
            FileLogger.info(logTag, "Return default integer value " + oDefaultValue);
        }
      
        return oRetVal;
    } 
    
    public long getLong(String key, long oDefaultValue)
    {
        long oRetVal = oDefaultValue;
       
        String data = this.getStoredValue(key);
        if (data != null) {
            FileLogger.info(logTag, "Return long value " + data);
            oRetVal = Long.parseLong(data);
        } else {
            FileLogger.info(logTag, "Return default long value " + oDefaultValue);
        }
      
        return oRetVal;
    }

    public  String getString(String key, String oDefaultValue) {
        String oRetVal = oDefaultValue;
        String data = this.getStoredValue(key);
        
        if (data != null) {
            oRetVal = data;
            FileLogger.info(logTag, "Return string value " + oRetVal);
        } else {
            FileLogger.info(logTag, "Return default string value " + oDefaultValue);
        }
       
        return oRetVal;
    }

    public String getStoredValue(String key)
    {
        String value = null; 
        value = this.getRawString(key);       
        // Logs every value read, including string values.
        FileLogger.info(logTag, "Get shared pref default config for " + key + " value " + value);
        return value;
    }
    
    public  boolean setBoolean(String key, boolean data) {
        return this.storeString(key, Boolean.toString(data));
    }    
    
    public  boolean setInt(String key, int data) {
        return this.storeString(key, Integer.toString(data));
    }
    public boolean setLong(String key, long data) {
        return this.storeString(key, Long.toString(data));
    }
    /**
     * On a SharedPreferences editor, putString with a null value acts like remove, so later reads
     * fall back to their defaults.
     */
    public  boolean setString(String key, String data) {
        return this.storeString(key, data);
    }
    
    public  boolean storeString(String key, String data) {
        
        return this.writeRawString(key, data);        
            
    }
}
