// Stand-in for the AppLovin ads SDK's display listener, which no registry here serves.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
