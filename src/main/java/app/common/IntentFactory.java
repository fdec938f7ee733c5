package app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.config.AppConfigReader;

/**
 * Builds the intents of the share and contact menu items.
 */
public class IntentFactory {

	/**
	 * Plain-text share of the app name and its store link (appconfig google_play_url). Without a
	 * store link only the name is shared.
	 */
	public static Intent createShareIntent(Context context) {
		String appName = context.getString(R.string.app_name);
		String storeUrl = AppConfigReader.getConfigValue(context, AppConfigReader.googlePlayUrl);
		String text = (storeUrl != null && storeUrl.length() > 0) ? appName + " " + storeUrl : appName;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * A mail with the app name as subject. No address is known, so the user fills it in.
	 */
	public static Intent createEmailIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		return intent;
	}
}
