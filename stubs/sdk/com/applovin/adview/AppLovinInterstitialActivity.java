// Stand-in for the AppLovin ads SDK's interstitial screen, which no registry here serves: it
// shows nothing. g is the ad on display, i says it has been noted already; the two static hooks
// that AdDisplayListener calls note a displayed ad and close the screen when the ad is hidden.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;

public class AppLovinInterstitialActivity extends Activity {
    AppLovinAdImpl g;
    boolean i;
    /** The ad noted as displayed. */
    public AppLovinAd displayedAd;

    static void access$7400(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.displayedAd = ad;
        activity.i = true;
    }

    static void access$5600(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.finish();
    }
}
