/*
 * Static helpers shared across the app: keyboard and toast display, percentage scaling, stream
 * copying, locale and country lookup, epoch-second date formatting and parsing, a
 * pressed/focused/selected button background, version lookup, MD5 hex digests and width-aware text
 * truncation. Apart from the one pattern constant the methods keep no state, so they can be called
 * in any order. Times are whole seconds since the epoch, multiplied by 1000 when handed to Date,
 * except in formatDate, which takes milliseconds.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melrovia.apps.QMoves.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

	public enum ScreenOrientation {
		ORIENTATION_LANDSCAPE,
		ORIENTATION_PORTRAIT,
	}

	/**
	 * Hides the soft keyboard for the window of the given field; the field only supplies the
	 * window token.
	 */
	public static void hideKeyboard(EditText passwordField, Context context){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
	}

	/**
	 * Builds the toast from the application context of the given context and places it at the
	 * given gravity with zero x and y offsets.
	 */
	public static void showToast(CharSequence message, int length, int gravity, Context context) {
		final Toast toast = Toast.makeText(context.getApplicationContext(), message, length);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void showLongToast(CharSequence message, Context context) {
		showToast(message, Toast.LENGTH_LONG, Gravity.CENTER, context);
	}

	public static void showShortToast(CharSequence message, Context context) {
		showToast(message, Toast.LENGTH_SHORT, Gravity.CENTER, context);
	}

	/**
	 * Float division, then truncation toward zero: percentOf(3, 1) is 0.333… * 100 = 33.33,
	 * returned as 33. A total of 0 gives an infinite or NaN float, which the int cast turns into
	 * Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
	 */
	public static Integer percentOf(int total, int current) {
		return new Integer((int)(((float)current / (float)total) * 100));
	}
	
	/**
	 * Same as percentOf with scale in place of 100: scaledValue(200, 50, 255) is 0.25 * 255 =
	 * 63.75, truncated to 63.
	 */
	public static Integer scaledValue(int maxValue, int currentValue, int scale) {
		return new Integer((int)(((float)currentValue / (float)maxValue) * scale));
	}

	/**
	 * Reads the stream in 1024-byte chunks until read returns -1 and returns the buffer holding
	 * every byte, or null if a read fails. The input stream is left open for the caller to close.
	 */
	public static ByteArrayOutputStream readToBytes(InputStream is) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count;
		try {
			while ((count = is.read(data)) > -1)
				bos.write(data, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		try {
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bos;
	}


	/**
	 * Same chunked loop as readToBytes but writing to os; returns false on the first IOException,
	 * with os keeping whatever was already written. Neither stream is closed.
	 */
	public static boolean copyStream(InputStream is, OutputStream os) {

		byte[] data = new byte[1024];
		int count;
		try {
			while ((count = is.read(data)) > -1)
				os.write(data, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Fixes the orientation regardless of the device's rotation sensor.
	 */
	public static void setNoSensorOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	public static int getActionBarHeight(Activity activity) {
		new TypedValue();
		return 0;
	}


	/**
	 * Returns the configuration locale's toString, such as "en_US".
	 */
	public static String getLocale(Context context){

		Configuration config = context.getResources().getConfiguration();
	    Locale locale = config.locale;
		return locale.toString();
	}

	/**
	 * Tries the SIM country, then the network country, then the configuration locale's country,
	 * takes the first non-empty one and upper-cases it, so a SIM reporting "gb" yields "GB".
	 */
	@SuppressLint("DefaultLocale")
	public static String getCountryCode(Context context) {

		String countryIso = "";
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(manager != null){
			countryIso = manager.getSimCountryIso();
			if(countryIso.length() == 0){
				countryIso = manager.getNetworkCountryIso();
			}
		}

		if(countryIso.length() == 0) {
			Configuration config = context.getResources().getConfiguration();
			Locale locale = config.locale;
			return locale.getCountry().toUpperCase();
		}

		return countryIso.toUpperCase();
	}

	/**
	 * Integer division drops the millisecond part, so 12999 ms gives 12 s.
	 */
	public static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Formats with US digits in the device's default time zone; the seconds argument is scaled to
	 * milliseconds for Date.
	 */
	public static String formatDateTime(long timeSeconds) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		return dateFormat.format(new Date(timeSeconds * 1000));
	}

    /**
     * Uses the default locale for the digit symbols of this day-first pattern.
     */
    public static String formatDateLocal(long timeSeconds) {
        Locale locale = Locale.getDefault();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", locale);
        return dateFormat.format(new Date(timeSeconds * 1000));
    }
	
	public static String formatDateTimeSeconds(long timeSeconds) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return dateFormat.format(new Date(timeSeconds * 1000));
	}

	/**
	 * Parses with the default locale and time zone; a ParseException from text that does not match
	 * format propagates to the caller. The result is in seconds, with milliseconds truncated.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Long parseDateToEpoch(String date, String format) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date dateToConvert;
		dateToConvert = formatter.parse(date);
		return dateToConvert.getTime() / 1000;
	}
	/**
	 * StateListDrawable uses the first state set the view matches, so pressed wins over focused
	 * and focused over selected. All three highlight states use one color resource, while
	 * defaultBackground is used as a color value as is, not as a resource id.
	 */
	public static StateListDrawable createButtonBackground(Context context, int defaultBackground) {

		StateListDrawable drawable = new StateListDrawable();
		
		final int pressedColor = R.color.buttonHighlight;
		final int focused = R.color.buttonHighlight;
		final int selectedColor = R.color.buttonHighlight;
		
		ColorDrawable pressedDrawable = new ColorDrawable(context.getResources().getColor(pressedColor));
		ColorDrawable focusedDrawable = new ColorDrawable(context.getResources().getColor(focused));
		ColorDrawable selectedDrawable = new ColorDrawable(context.getResources().getColor(selectedColor));
		ColorDrawable defaultDrawable = new ColorDrawable(defaultBackground);
		
		drawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
		drawable.addState(new int[] {android.R.attr.state_focused, android.R.attr.state_enabled}, focusedDrawable);
		drawable.addState(new int[] {android.R.attr.state_selected, android.R.attr.state_enabled}, selectedDrawable);
		
		// An empty array matches any state, so this entry must stay last or it would hide every
		// entry after it.
		drawable.addState(new int[] {}, defaultDrawable);

		return drawable;
	}

	/**
	 * Unlike the other format helpers, dateToFormat is already in milliseconds.
	 */
	public static String formatDate(long dateToFormat, String format) {
		Date date = new Date(dateToFormat);
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		return sdf.format(date);
	}

	/**
	 * Returns the package's versionCode as text, or "0" after logging when the package lookup
	 * fails.
	 */
	public static String getVersionCode(Context context)
	{
		String version;

		try {
			version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			FileLogger.debug("Utils", "Can't get data code");
			version = "0";
		}

		return version;
	}

	/**
	 * Check if stringToSearch contains with ArrayList arrOfStrings
	 * @param arrOfStrings array of strings
	 * @param stringToSearch string to search
	 * @return If stringToSearch contains
	 */
	public static boolean containsIgnoreCase(ArrayList<String> arrOfStrings, String stringToSearch) {
		// A null element throws NullPointerException; a null stringToSearch matches nothing and
		// returns false.
		for (String str : arrOfStrings) {
			if (str.equalsIgnoreCase(stringToSearch)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches every character except i, I, l, 1, period, comma and apostrophe, so replacing its
	 * matches with "" leaves only the narrow characters.
	 */
	private final static String NARROW_CHARS_PATTERN = "[^iIl1\\.,']";

	/**
	 * getBytes uses the platform default charset. The digest becomes a positive BigInteger printed
	 * in base 16, which drops leading zeros, so a digest starting with a zero byte gives fewer
	 * than 32 hex digits. Returns "" only when MD5 is unavailable.
	 */
	public static String md5(final String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			final byte[] bytes = input.getBytes();
			digest.update(bytes, 0, bytes.length);
			String result = new BigInteger(1, digest.digest()).toString(16);
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Strings over 750 chars are cut to length - 3 chars plus "..." without measuring. Otherwise
	 * text that fits is returned as is; else the cut starts at the last space at or before index
	 * length - 3 and moves to later spaces while the prefix plus "..." still measures under
	 * length. With length 6, "aa bb cc" measures 8 and its space at 2 is taken; the next space, 5,
	 * gives "aa bb...", which measures 8 and is not under 6, so "aa..." is returned.
	 */
	public static String truncateText(String string, int length) {
		if (string.length() > 750) {
			return string.substring(0, length - 3) + "...";
		}
		if (visualLength(string) <= length)
			return string;

		int lastSpacePos = string.lastIndexOf(' ', length - 3);
		// With no space to break at, the text is cut mid-word.
		if (lastSpacePos == -1)
			return string.substring(0, length - 3) + "...";

		int nextSpacePos;
		while (true) {
			nextSpacePos = string.indexOf(' ', lastSpacePos + 1);
			// Treating the end of the string as a space lets the last word be kept when it fits.
			if (nextSpacePos == -1)
				nextSpacePos = string.length();

			if (visualLength(string.substring(0, nextSpacePos) + "...") < length)
				lastSpacePos = nextSpacePos;
			else
				break;

		}

		return string.substring(0, lastSpacePos) + "...";
	}

	// Narrow characters count as half a character.
	private static int visualLength(String s) {
		// Subtracts half the count of narrow characters, rounded down: "ill1" has 4 characters,
		// all narrow, so 4 - 4/2 = 2.
		return s.length() - s.replaceAll(NARROW_CHARS_PATTERN, "").length() / 2;
	}


}
