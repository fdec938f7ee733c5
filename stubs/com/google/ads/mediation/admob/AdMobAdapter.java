// Stand-in for Google Play services (not the real library): the AdMob mediation adapter type.
// The app only uses it as a class literal, the key of an AdRequest network extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
