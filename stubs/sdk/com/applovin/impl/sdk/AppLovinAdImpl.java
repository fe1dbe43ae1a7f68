// Stand-in for the AppLovin ads SDK's ad, which no registry here serves: an ad with no content.
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdImpl implements AppLovinAd {
}
