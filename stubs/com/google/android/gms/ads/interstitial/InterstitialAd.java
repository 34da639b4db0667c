// Stand-in for the Google Mobile Ads SDK's interstitial ad, used here only as a type.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
