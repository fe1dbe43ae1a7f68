/*
 * Drives the listener's two display callbacks against an activity built under Robolectric, then
 * checks the activity's fields and finishing state after each call.
 */
package com.applovin.adview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.applovin.impl.sdk.AppLovinAdImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDisplayListenerTest {

    @Test
    public void displayedAdIsStoredAndHandedOnOnlyWhileIIsFalseAndHiddenAdClosesTheScreen() {
        AppLovinInterstitialActivity activity = Robolectric.buildActivity(AppLovinInterstitialActivity.class).create().get();
        AdDisplayListener listener = new AdDisplayListener(activity);
        AppLovinAdImpl first = new AppLovinAdImpl();
        AppLovinAdImpl second = new AppLovinAdImpl();

        // With i true, the test expects g to take the ad while displayedAd stays null.
        activity.i = true;
        listener.adDisplayed(first);
        assertSame(first, activity.g);
        assertNull(activity.displayedAd);

        // Switching i to false before the second ad is what lets that ad reach displayedAd as well
        // as g.
        activity.i = false;
        listener.adDisplayed(second);
        assertSame(second, activity.g);
        assertSame(second, activity.displayedAd);

        // Checked first, so any finishing seen afterwards can only come from adHidden.
        assertFalse(activity.isFinishing());
        listener.adHidden(second);
        assertTrue(activity.isFinishing());
    }
}
