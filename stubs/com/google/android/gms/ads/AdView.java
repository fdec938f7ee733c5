// Stand-in for Google Play services (not the real library): a plain, empty View usable in
// layouts. loadAd shows nothing; it only keeps the last request (getAdRequest) for tests.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * This extends View, while the real AdView is a ViewGroup that hosts the ad's child views.
 */
public class AdView extends View {

    private AdRequest adRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /** The last request given to loadAd, or null. */
    public AdRequest getAdRequest() {
        return adRequest;
    }
}
