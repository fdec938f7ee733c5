/*
 * String keys, all sharing the prefix "com.melrovia.apps.qmoves.", naming stored state such as the
 * home and work addresses, the last known location and when news was last downloaded.
 */
package com.melrovia.apps.QMoves.config;

public class PreferenceKeys {
    public static String lastTimeNewsDownloaded = "com.melrovia.apps.qmoves.lasttimenewsdownloaded";
    public static String userHomeAddress = "com.melrovia.apps.qmoves.userhomeaddress";
    public static String userWorkAddress = "com.melrovia.apps.qmoves.userworkaddress";
    public static String currentAppVersionCode = "com.melrovia.apps.qmoves.currentappversioncode";
    public static String lastKnownLocation = "com.melrovia.apps.qmoves.lastknownlocation";
}
