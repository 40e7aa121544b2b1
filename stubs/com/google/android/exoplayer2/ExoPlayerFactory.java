/*
 * Stand-in for ExoPlayer 2.11's ExoPlayerFactory, which 2.14.2 no longer has: keeps the call the
 * app makes and hands it on to 2.14.2's SimpleExoPlayer.Builder.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
