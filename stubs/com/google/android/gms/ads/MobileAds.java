// Stand-in for Google Play services (not the real library): ads start-up entry point.
// initialize does nothing; no ads SDK is present.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
