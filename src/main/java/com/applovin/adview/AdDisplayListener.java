/*
 * Passes ad display events from the ad library on to AppLovinInterstitialActivity, sharing its
 * fields g and i and calling its access$ helpers.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class AdDisplayListener implements AppLovinAdDisplayListener
{
    final AppLovinInterstitialActivity activity;
    
    AdDisplayListener(final AppLovinInterstitialActivity activity) {
        this.activity = activity;
    }
    
    public void adDisplayed(final AppLovinAd appLovinAd) {
        // The cast expects each displayed ad to be an AppLovinAdImpl; any other AppLovinAd type
        // throws ClassCastException here.
        this.activity.g = (AppLovinAdImpl)appLovinAd;
        // The ad is passed to access$7400 only while the activity's field i is false.
        if (!this.activity.i) {
            AppLovinInterstitialActivity.access$7400(this.activity, appLovinAd);
        }
    }
    
    public void adHidden(final AppLovinAd appLovinAd) {
        AppLovinInterstitialActivity.access$5600(this.activity, appLovinAd);
    }
}
