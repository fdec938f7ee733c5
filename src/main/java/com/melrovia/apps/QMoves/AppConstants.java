/*
 * Holds shared app-wide constants in one non-instantiated bag of static finals: a block of
 * distinct int codes, string keys for passing values between screens, short and int code sets, and
 * two stop-info key parts. The EXTRA_ keys all start with the app's package name, so they stay
 * distinct from keys that other packages put into the same bundle. None of the values are
 * computed.
 */
package com.melrovia.apps.QMoves;

public class AppConstants {
	
	public static final int CODE_A = 0xb0000003;
	public static final int CODE_B = 0xb0000004;
	public static final int CODE_C = 0xb0000005;
	public static final int CODE_D = 0xb0000006;
	public static final int CODE_E = 0xb0000007;
	public static final int CODE_F = 0xb0000008;
	public static final int CODE_G = 0xb0000009;
	public static final int CODE_H = 0xb000000a;
	public static final int CODE_I = 0xb000000b;
	/**
	 * CODE_Y and CODE_Z hold the two lowest values of the int code block, even though they are
	 * declared after the others.
	 */
	public static final int CODE_Y = 0xb0000001;
	public static final int CODE_Z = 0xb0000002;

	public static final String EXTRA_LINE_NUMBER = "com.melrovia.apps.QMoves.linenumber";
	public static final String EXTRA_LINE_NAME = "com.melrovia.apps.QMoves.linename";
	public static final String EXTRA_TOWARDS = "com.melrovia.apps.QMoves.towards";
	public static final String EXTRA_ACTION_PARAM = "com.melrovia.apps.QMoves.actionparam";
	public static final String EXTRA_COORDS = "com.melrovia.apps.QMoves.coords";
	public static final String EXTRA_STOP_NUMBER = "com.melrovia.apps.QMoves.StopNumber";
	public static final String EXTRA_STOP_NAME = "com.melrovia.apps.QMoves.StopName";
	public static final String EXTRA_NEXT_BUSES_INFO = "com.melrovia.apps.QMoves.NextBusesInfo";
	public static final String EXTRA_SHOW_ALL_LINES_INFO = "com.melrovia.apps.QMoves.ShowAllLinesInfo";
	public static final String EXTRA_NOT_SHOW_SPLASH = "com.melrovia.apps.QMoves.NotShowSplash";
	public static final String EXTRA_REMARK_STOP = "com.melrovia.apps.QMoves.RemarkStop";
	public static final String EXTRA_STOPS_LINES_NEXT_TRANSPORTS = "com.melrovia.apps.QMoves.StopsLinesNextTransports";
	public static final String EXTRA_DISTANCE = "com.melrovia.apps.QMoves.Distance";
	
	/**
	 * Short codes run from 1 to 5 with no gaps and no zero.
	 */
	public static final short SHORT_CODE_1 = 1;
	public static final short SHORT_CODE_2 = 2;
	public static final short SHORT_CODE_3 = 3;
	public static final short SHORT_CODE_4 = 4;
	public static final short SHORT_CODE_5 = 5;

	/**
	 * MODE_3 is declared before MODE_2, but the four values still cover 0 to 3 with each used
	 * once.
	 */
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_3 = 3;
	public static final int MODE_2 = 2;
	
	public static final String KEY_STOP_INFO = "STOPINFO";
	/**
	 * The leading underscore is part of the constant, so a key joined directly to it needs no
	 * extra separator.
	 */
	public static final String SUFFIX_STOP_DETAIL_INFO = "_STOP_DETAIL_INFO";
	
}
