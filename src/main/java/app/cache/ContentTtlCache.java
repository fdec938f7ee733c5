/*
 * Decides whether a URL's content should be downloaded again, using per-URL timestamps. The
 * timestamps are held in a ContentExpirationData that is loaded lazily and stored as one
 * serialized string under a preference key. needsRefresh and markUpdated are synchronized and
 * share the static cachedData. Both load it from config on first use, and markUpdated writes the
 * whole set back after each touch.
 */
package app.cache;

import android.content.Context;
import android.util.Log;

import app.common.AppUtils;

import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.QMoves.config.PreferenceKeys;

public class ContentTtlCache {

	private static final String logTag="URLContentTTL";
	/**
	 * 12*60*60 = 43200 seconds, which is twelve hours.
	 */
	private static final long ttlSeconds=12*60*60;
	private static ContentExpirationData cachedData=null;
	
	public static synchronized boolean needsRefresh(Context _context, String _contentUrl){
		
		boolean res=true;
		// If loading fails, cachedData stays null and the next call tries to load again.
		if (cachedData==null){
			loadFromConfig(_context);
		}
		
		if (cachedData!=null){
			long expiryTime=cachedData.getExpiryTime(_contentUrl);
			if (expiryTime!=-1){
				long currentTime=AppUtils.currentTimeSeconds();
				// Example: stored 1000 and now 44000 gives 43000 < 43200, so no refresh is needed.
				// At now 44200 the difference equals the TTL and res stays true. A URL never
				// marked returns -1 and also keeps res true.
				if ((currentTime-expiryTime)<ttlSeconds){
					res=false;
				}
			}
		}
		
		return res;
		
	}
	
	//
	// Persistence code 
	// 
	private static boolean loadFromConfig(Context _context){
		
		boolean res=false;
		
		try {
			ConfigManager cm=new ConfigManager(_context);
			String serializedString = cm.getString(PreferenceKeys.lastTimeNewsDownloaded,"");
			if (serializedString.length()<=0){
				Log.w(logTag,"readDataFromConfig: No expiration data found in config store");
				res=false;
			}else {
				// A malformed string leaves cachedData null; a number parse exception is caught
				// below.
				ContentTtlCache.cachedData=ContentExpirationData.deserialize(serializedString);
				res = (ContentTtlCache.cachedData==null) ? false : true;
			}
		}catch(Exception e){
			e.printStackTrace();
			res=false;
		}
		
		return res;
	}
	
	
	private static boolean saveToConfig(Context _context){
		boolean res=false;
		
		if (cachedData==null) {
			Log.e(logTag,"saveDataToConfig: No data to save!");
			return false;
		}
		
		String serializedString = cachedData.serialize();
		ConfigManager pr=new ConfigManager(_context);
		res=pr.setString(PreferenceKeys.lastTimeNewsDownloaded, serializedString);
		
		return res;
	}

	public static synchronized void markUpdated(Context _context, String _contentUrl ) {
		
		// Try to load data if not cached
		if (cachedData==null){
			loadFromConfig(_context);
		}
		
		// If not exist then create a new
		if (cachedData==null) {
			// Starting empty here replaces any stored string that failed to load, because the save
			// below overwrites it.
			cachedData=new ContentExpirationData();
		}
		
		// Update
		long currentTime=AppUtils.currentTimeSeconds();
		cachedData.touch(_contentUrl, currentTime);
		
		// Save
		boolean res=saveToConfig(_context);
		if (!res){
			Log.e(logTag,"updateContent: error persisting information");
		}
	}
	
}
