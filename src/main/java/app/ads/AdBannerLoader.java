/*
 * Loads an AdMob banner into a view of the given activity, checking the stored ad choice in
 * ConsentManager. When ads are not marked active, the request carries the npa extra set to "1" in
 * the AdMob adapter's network extras bundle.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.IdRes;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdBannerLoader
{
    private final Activity activity;
    private final ConsentManager consent;

    public AdBannerLoader(Activity activity)
    {
        this.activity = activity;
        this.consent = new ConsentManager(activity);
    }


    public void loadBanner(@IdRes int adViewRes)
    {
        final AdView adView = activity.findViewById(adViewRes);

        // Build the AdRequest with the appropriate parameters
        final Bundle bundle = new Bundle();
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // areAdsActive defaults to true before any choice is stored, so the extra is added only
        // after a user declines.
        if (!consent.areAdsActive()) {
            bundle.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, bundle);
        }

        // Load the banner
        adView.loadAd(adRequestBuilder.build());
    }


}
