// Stand-in for the Google Mobile Ads SDK: the ad service is not rebuilt; nothing is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
