package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

/**
 * Link helpers.
 */
public class NetworkUtils {

	/**
	 * True for an http or https web address. Null and empty give false.
	 */
	public static boolean isValidUrl(String url) {
		return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
	}

	/**
	 * Opens url in a browser. A context that is not an Activity starts it as a new task.
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The servers' addresses stay the real ones unless the system property qmoves.server
	 * (e.g. http://127.0.0.1:8089) is set: it then replaces the scheme and host of url, and the
	 * path and query stay.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("qmoves.server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
