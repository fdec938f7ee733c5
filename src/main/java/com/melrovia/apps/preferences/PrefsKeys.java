/*
 * Holds the string keys for stored preferences; changing a value stops the app reading data
 * already saved under the old key.
 */
package com.melrovia.apps.preferences;

public class PrefsKeys {
    // Analytics
    public static final String ANALYTICS_ACTIVE = "prefs_analytics_active";

    // Admob
    public static final String ADMOB_ACTIVE = "prefs_admob_active";
    public static final String ADMOB_CONSENT_ASKED = "prefs_admob_consent_asked";
}
