/*
 * Records a user's ad consent choice as two boolean preferences in ConfigManager and shows a
 * dialog that asks for it. The accept and decline buttons store whether ads are active and mark
 * that consent has been asked. Callers read these values back through hasConsentBeenAsked and
 * areAdsActive.
 */
package app.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.QMoves.R;

public class ConsentManager
{
    /**
     * Holds the last dialog created, so a second call while it is still showing does not stack
     * another dialog on top.
     */
    private AlertDialog dialog = null;

    private final ConfigManager prefs;

    public ConsentManager(Context context)
    {
        prefs = new ConfigManager(context);
    }


    private void saveConsentAsked() {
        prefs.setBoolean("prefs_admob_consent_asked", true);
    }


    private void declineAds()
    {
        prefs.setBoolean("prefs_admob_active", false);
        saveConsentAsked();
    }


    private void acceptAds()
    {
        prefs.setBoolean("prefs_admob_active", true);
        saveConsentAsked();
    }


    public void showConsentDialog(Activity activity)
    {
        if (dialog == null || !dialog.isShowing())
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(R.string.consentDialogTitle);
            builder.setMessage(R.string.consentDialogMessage);

            builder.setPositiveButton(R.string.consentAcceptButton, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    acceptAds();
                }
            });

            builder.setNegativeButton(R.string.consentDeclineButton, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    declineAds();
                }
            });

            // Back presses and outside touches do not close the dialog, so the user leaves it
            // through one of the two buttons.
            builder.setCancelable(false);

            dialog = builder.create();
            dialog.show();

            // Looked up after show(), because the message view exists only once the dialog is
            // shown; the link movement method makes links in the message text clickable.
            TextView messageView = dialog.findViewById(android.R.id.message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    public boolean hasConsentBeenAsked()
    {
        return prefs.getBoolean("prefs_admob_consent_asked", false);
    }


    public boolean areAdsActive()
    {
        // Defaults to true, so ads count as active until a choice is stored.
        return prefs.getBoolean("prefs_admob_active", true);
    }

}
