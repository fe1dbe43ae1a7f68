// Stand-in for the AppLovin ads SDK's ad type, which no registry here serves.
package com.applovin.sdk;

public interface AppLovinAd {
}
