// Stand-in for the Baidu Mobads SDK (not served by any registry): there is no ad service here, so
// every splash ad request fails, reported to the listener on the main thread.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    /** Nothing is downloaded here, so there is no video cache to size. */
    public static void setMaxVideoCacheCapacityMb(int megabytes) {
    }

    public SplashAd(Context context, ViewGroup adsParent, final SplashAdListener listener,
                    final String adPlaceId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed("no ad available for place " + adPlaceId);
                }
            }
        });
    }
}
