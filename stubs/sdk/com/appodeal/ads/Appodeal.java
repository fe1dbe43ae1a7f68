// Stand-in for the Appodeal ads SDK, which no registry here serves: no ads, no network.
// It keeps what the app asks of it; a banner shows as the app's own banner view, and a cached
// interstitial reports itself loaded to the callbacks, as the SDK would once its ad arrived.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int BANNER_VIEW = 64;

    private static int bannerViewId;
    private static InterstitialCallbacks callbacks;
    private static boolean interstitialLoaded;
    /** How many interstitials were shown: where a run sees what the app asked to show. */
    public static int interstitialsShown;

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void initialize(Activity activity, String appKey) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks interstitialCallbacks) {
        callbacks = interstitialCallbacks;
    }

    /** The ad "arrives" on the main thread after the caller's current work, as a download would. */
    public static void cache(Activity activity, int adTypes) {
        if ((adTypes & INTERSTITIAL) == 0)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialLoaded = true;
                if (callbacks != null)
                    callbacks.onInterstitialLoaded(false);
            }
        });
    }

    public static boolean show(Activity activity, int adTypes) {
        if ((adTypes & BANNER_VIEW) != 0) {
            View banner = activity.findViewById(bannerViewId);
            if (banner == null)
                return false;
            banner.setVisibility(View.VISIBLE);
            return true;
        }
        if ((adTypes & INTERSTITIAL) != 0 && interstitialLoaded) {
            interstitialLoaded = false;
            interstitialsShown++;
            if (callbacks != null)
                callbacks.onInterstitialShown();
            return true;
        }
        return false;
    }
}
