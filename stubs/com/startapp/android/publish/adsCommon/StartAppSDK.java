/*
 * Plain stand-in for StartApp's ad SDK, which no registry here serves: there is no ad service, so
 * init keeps nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
