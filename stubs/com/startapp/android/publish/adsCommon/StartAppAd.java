/*
 * Plain stand-in for StartApp's ad SDK, which no registry here serves: there is no ad service, so
 * no splash ad is ever shown and showAd shows nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppAd {

    private StartAppAd() {
    }

    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }
}
