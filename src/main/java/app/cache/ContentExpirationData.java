/*
 * Keeps a list of key/timestamp pairs and turns it into a single string and back. Each entry is
 * written as version;;;key;;;time. The list is written as the version, then each entry, with every
 * part followed by '::::'. deserialize reverses this, building one ExpirationEntry per chunk, and
 * it fails as a whole if any chunk fails. Lookups and updates scan the list in order and act on
 * the first entry whose key matches.
 */
package app.cache;

import app.common.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class ContentExpirationData {

	// Inner class
	static class ExpirationEntry {
		
		private static final int VERSION_1=1;
		private static final String fieldSeparator=";;;";
		/**
		 * The three fields are version, key and time.
		 */
		private static final int FIELD_COUNT=3;
		int version = VERSION_1;
		String key = "";
		long time = 0L;
		
		public static ExpirationEntry deserialize(String _objectSerialized){

			if (_objectSerialized.length()<=0) {
				return null;
			}

			String[] vars = null;
			vars = _objectSerialized.split(fieldSeparator);
			
			if (vars.length < 1) {
				return null;
			}

			// A non-numeric version throws NumberFormatException instead of returning null.
			int version = Integer.parseInt(vars[0]);

			ExpirationEntry resp = null;
			resp = deserializeByVersion(version, vars);

			return resp;
		}		
		
		private static ExpirationEntry deserializeByVersion(int version, String[] _serializeSplitted) {
		
			ExpirationEntry resp = null;
			
			// Only version 1 is read; any other version yields null.
			if (version == VERSION_1) {
				
				if (_serializeSplitted.length<FIELD_COUNT) {
					return null;
				}
				
				resp = new ExpirationEntry();
				resp.version = version;

				int pos = 1;
				resp.key = _serializeSplitted[pos];
				pos++;

				// Fields after index 2 are ignored.
				resp.time = Long.parseLong(_serializeSplitted[pos]);

			}
			
			return resp;			
		}

		public String serialize() {
			
			String res = "";
			
			// Version 1 is always written, whatever the version field holds.
			res = VERSION_1 + fieldSeparator;
			res = res + key;
			res = res + fieldSeparator;
			res = res + Long.toString(time);

			return res;
		}

		public ExpirationEntry(){
		}

		public ExpirationEntry(String _Key, long _Time) {
			super();
			this.key = _Key;
			this.time = _Time;
		}

		public String getKey() {
			return key;
		}

		public long getTime() {
			return time;
		}

		public void setKey(String _Key) {
			this.key = _Key;
		}

		public void setTime(long _LastRefresh) {
			this.time = _LastRefresh;
		}
	}
	
	// Constants
	private static final String logTag="URLContentExpirationData";
	private static final String entrySeparator="::::";
	private static final int VERSION_2=2;
	private static final int VERSION_1=1;
	
	// Attributes
	private List<ExpirationEntry> entries=new ArrayList<ExpirationEntry>();
	private int version;
	
	// Interface
	
	public static ContentExpirationData deserialize(String _objectSerialized){
		
		if (_objectSerialized.length()<=0) {
			FileLogger.error(logTag, "DeserializeByVersion: Error empty string");
			return null;
		}
		
		// String.split drops trailing empty strings, so the '::::' after the last entry adds no
		// chunk: '1::::1;;;a;;;5::::' gives ['1', '1;;;a;;;5'].
		String vars[] = _objectSerialized.split(entrySeparator);
		if (vars.length < 1) {
			FileLogger.error(logTag, "DeserializeByVersion: Error no data");
			return null;
		}

		int version = Integer.parseInt(vars[0]);		

		ContentExpirationData res = deserializeByVersion(version, vars);

		return res;
	}
	
	private static ContentExpirationData deserializeByVersion(int version, String[] _serializeSplitted) {
		
		ContentExpirationData response=null;
		if (version==VERSION_1){

			// At least one entry chunk must follow the version; '1::::' on its own splits to one
			// chunk and returns null.
			if (_serializeSplitted.length < 1+1) {
				FileLogger.error(logTag, "DeserializeByVersion: Number of data chunks mismatch.");
				return null;
			}
			
			response=new ContentExpirationData();
			response.version=version;
			// The first chunk holds the version, the entries follow
			for (int pos=1; pos<_serializeSplitted.length; pos++){
				String chunk=_serializeSplitted[pos];
				ExpirationEntry e=ExpirationEntry.deserialize(chunk);
				// One bad entry rejects the whole string.
				if (e==null) {
					FileLogger.error(logTag, "DeserializeByVersion: Error deserializing: "+chunk);
					return null;	
				}
				response.entries.add(e);
			}
		}
		
		return response;
	}
	
	public String serialize(){
		
		String res = "";
		
		res = VERSION_1 + entrySeparator;
		for (ExpirationEntry entry: entries){
			res = res + entry.serialize();
			res = res + entrySeparator;
		}

		return res;
	}
	
	/**
	 * Returns the time stored for the first matching key, or -1 if no key matches.
	 */
	public long getExpiryTime(String _Key){

		for (ExpirationEntry entry: entries){
			if (entry.getKey().compareTo(_Key)==0){
				return entry.getTime();
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Returns true when an existing entry was updated and false when a new one was appended, so
	 * keys stay unique through this method.
	 */
	public boolean touch(String _Key, long _time){
		// Check if the URL already exists
		for (ExpirationEntry entry: entries){
			if (entry.getKey().compareTo(_Key)==0){
				entry.setTime(_time);
				return true;
			}
		}
		
		// If not create
		ExpirationEntry entry=new ExpirationEntry(_Key, _time);
		entries.add(entry);
		return false;
	}
}
