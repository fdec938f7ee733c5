package app.common;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory singleton that hands strings from one activity to another (dialog results). take
 * removes what it returns, so each value is read once.
 */
public class StringStash {

	private static StringStash instance = null;

	private final Map<String, String> values = new HashMap<String, String>();

	private StringStash() {
	}

	public static synchronized StringStash getInstance() {
		if (instance == null) {
			instance = new StringStash();
		}
		return instance;
	}

	/**
	 * Replaces any value already kept under key.
	 */
	public synchronized void put(String key, String value) {
		values.put(key, value);
	}

	/**
	 * Returns and removes the value kept under key, or null when there is none.
	 */
	public synchronized String take(String key) {
		return values.remove(key);
	}
}
