/*
 * Tests NewsActivity as a whole: which sites the drawer lists from the settings, picking a site,
 * the category error, when a pull may start, the ad and analytics calls, the start-count dialogs,
 * the menu's settings and about screens, and the order in which back pops a feed, closes the
 * drawer and exits. finishSlide plays the drawer's animation to its end, and startOnce runs one
 * full start, accepting and collecting whatever dialogs appear.
 */
package ru.eldedor.itnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.google.analytics.tracking.android.EasyTracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.eldedor.itnewsreader.swiperefreshmultipleviews.MultiSwipeRefreshLayout;

public class NewsActivityTest extends AppTest {

    static Menu drawerMenu(NewsActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    /** Lets the drawer's slide run to its end: nothing draws here, so its last frame is played by hand. */
    static void finishSlide(DrawerLayout drawer) {
        // A second of looper time lets the slide's scroller run out; computeScroll then applies
        // its final position, which nothing calls when nothing draws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startListsTheSitesThatAreOnAndOpensTheFirst() {
        // Two of the 15 site keys are off, which leaves 13 drawer items: 12 sites and saved news
        // last.
        settings().edit().putBoolean("news3D", false).putBoolean("newsTC", false).apply();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();

        Menu drawer = drawerMenu(activity);
        assertEquals(13, drawer.size());
        // With news3D off, iXBT is first; PhoneArena at index 11 is the last site.
        assertEquals("iXBT", drawer.getItem(0).getTitle().toString());
        assertEquals("PhoneArena", drawer.getItem(11).getTitle().toString());
        assertEquals("Сохраненные новости", drawer.getItem(12).getTitle().toString());
        assertEquals("iXBT", activity.getSupportActionBar().getTitle());
        ListView categories = activity.findViewById(R.id.list_news);
        // iXBT's category list has 23 rows, and Мир Apple is one of them.
        assertEquals(23, categories.getAdapter().getCount());
        assertNotNull(findText(activity.getWindow().getDecorView(), "Мир Apple"));
    }

    @Test
    public void allSitesOffGiveAnEmptyDrawerAndNoContent() {
        // onlySites with no keys turns every site and saved news off.
        onlySites().apply();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();

        assertEquals(0, drawerMenu(activity).size());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void drawerPickClosesTheDrawerAndShowsThatSite() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.START, false);
        ((ListView) activity.findViewById(R.id.list_news)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The category tap put one feed fragment on the back stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Picks the drawer item with id 8, which the assertions below show is HabraHabr.
        drawerMenu(activity).performIdentifierAction(8, 0);
        finishSlide(drawer);

        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("HabraHabr", activity.getSupportActionBar().getTitle());
        // Switching site clears the back stack, so the earlier feed fragment is gone.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNotNull(findText(activity.getWindow().getDecorView(), "Лучшее за неделю"));
    }

    @Test
    public void categorySiteWithAllCategoriesOffShowsErrorCategoryAndPullingKeepsIt() throws Exception {
        // HabraHabr is the first site that is on, and its three category keys are all off.
        onlySites("newsHB", "news4PDA").putBoolean("dayHB", false).putBoolean("weekHB", false).putBoolean("monthHB", false).apply();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();

        assertEquals("HabraHabr", activity.getSupportActionBar().getTitle());
        assertNotNull(findText(activity.getWindow().getDecorView(), string(R.string.error_category)));
        // The normal layout stays hidden while the error shows.
        assertEquals(View.GONE, activity.findViewById(R.id.no_error_layout).getVisibility());

        // A pull does not bring any categories back, so the error stays.
        FeedsTest.pullDown(activity.findViewById(R.id.swipe_container));
        assertNotNull(findText(activity.getWindow().getDecorView(), string(R.string.error_category)));
    }

    @Test
    public void pullStartsOnlyWhenNoShownSwipeableChildCanScrollUp() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        MultiSwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        ListView categories = activity.findViewById(R.id.list_news);
        // At the top of the category list nothing can scroll up, so a pull may start.
        assertFalse(swipe.canChildScrollUp());

        // Selecting row 21 of 23 scrolls the list down, so it can now scroll up.
        categories.setSelection(21);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(swipe.canChildScrollUp());

        activity.findViewById(R.id.no_error_layout).setVisibility(View.GONE);
        // Once no_error_layout is gone, no shown swipeable child can scroll, so the result turns
        // false again.
        assertFalse(swipe.canChildScrollUp());
    }

    @Test
    public void adsAndAnalyticsReachTheirStandIns() {
        // Both counters are read first and checked relative to these values, because they carry
        // over from earlier tests.
        int shown = Appodeal.interstitialsShown;
        // The stand-in tracker outlives each test, and other tests leave their screens started.
        EasyTracker tracker = EasyTracker.getInstance(RuntimeEnvironment.getApplication());
        int tracked = Collections.frequency(tracker.tracked, NewsActivity.class.getName());
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        NewsActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Start shows the banner view and one interstitial.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appodealBannerView).getVisibility());
        assertEquals(shown + 1, Appodeal.interstitialsShown);
        // Starting adds one tracked entry for this activity.
        assertEquals(tracked + 1, Collections.frequency(tracker.tracked, NewsActivity.class.getName()));
        controller.pause().stop();
        // Stopping removes it again, back to the count taken before.
        assertEquals(tracked, Collections.frequency(tracker.tracked, NewsActivity.class.getName()));
    }

    /** Starts the app once, as a user would, and leaves it; gives the dialogs that start opened. */
    static List<Dialog> startOnce(List<Intent> started) {
        // Only dialogs shown after this count belong to this start.
        int before = ShadowDialog.getShownDialogs().size();
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        // Copied, because the list of shown dialogs keeps growing.
        List<Dialog> opened = new ArrayList<>(ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()));
        for (Dialog dialog : opened) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Each accepted dialog is expected to start an activity, and its intent is collected
            // in order.
            shadowOf(Looper.getMainLooper()).idle();
            started.add(shadowOf(controller.get()).getNextStartedActivity());
        }
        // Taken through to destroy, as a user who leaves the app would.
        controller.pause().stop().destroy();
        return opened;
    }

    @Test
    public void fifthStartAsksForAReviewAndSeventhOffersPro() {
        List<Intent> started = new ArrayList<>();
        // Starts one to four open no dialog.
        for (int start = 1; start <= 4; start++)
            assertEquals(0, startOnce(started).size());

        List<Dialog> fifth = startOnce(started);
        // The fifth start asks for a review, and accepting it views REVIEW_URL.
        assertEquals(1, fifth.size());
        assertEquals(string(R.string.review_dialog), shadowOf((AlertDialog) fifth.get(0)).getMessage());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals(AppConstants.REVIEW_URL, started.get(0).getDataString());
        AppPreferences counters = new AppPreferences(RuntimeEnvironment.getApplication());
        // Accepting restarts the count, so start six shows nothing and start seven offers the pro
        // version.
        assertEquals(0, counters.getIntValuePrefs("startApp"));
        assertFalse(counters.getBooleanValuePrefs("isShowDialog"));

        assertEquals(0, startOnce(started).size());
        List<Dialog> seventh = startOnce(started);
        assertEquals(1, seventh.size());
        assertEquals(string(R.string.buy_dialog), shadowOf((AlertDialog) seventh.get(0)).getMessage());
        // started.get(1) is the intent from the second accepted dialog, the seventh start's.
        assertEquals(AppConstants.APP_PRO_URL, started.get(1).getDataString());
    }

    @Test
    public void reviewDialogNoKeepsAskingOn() {
        AppPreferences counters = new AppPreferences(RuntimeEnvironment.getApplication());
        // A count of 4 makes this the fifth start, which asks for a review.
        counters.putIntValuePrefs("startApp", 4);
        counters.putBooleanValuePrefs("isShowDialog", false);
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();

        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        review.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining leaves the asking on: isShowDialog turns true and no page is opened.
        assertTrue(counters.getBooleanValuePrefs("isShowDialog"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuOpensSettingsAndAbout() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, settingsIntent).setup().get();
        // The settings screen is built from the started intent and must hold the "size" preference
        // that DetailsActivity reads.
        assertNotNull(prefs.findPreference("size"));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent aboutIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        // The About screen must show the app name.
        assertNotNull(findText(about.getWindow().getDecorView(), string(R.string.app_name)));
    }

    @Test
    public void backPopsTheFeedThenClosesTheDrawer() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.list_news)).performItemClick(null, 0, 0);
        // Row 0's feed now covers the category list.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsActivity.NewsFragment);
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // The drawer is opened over the feed without animation.
        drawer.openDrawer(Gravity.START, false);

        // The first back pops the feed and leaves the drawer open.
        activity.onBackPressed();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsActivity.CategoryFragment);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // With the back stack empty, the next back closes the drawer instead of exiting.
        activity.onBackPressed();
        finishSlide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backExitsOnlyOnASecondPressWithinTwoSeconds() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();

        // The first press toasts exit and stores its time in BACK_PRESSED, which freshInstall
        // resets to 0 for each test.
        activity.onBackPressed();
        assertEquals(string(R.string.exit), ShadowToast.getTextOfLatestToast());
        AppConstants.BACK_PRESSED -= 2500; // the press time is the wall clock's: as if 2.5 s went by
        ShadowToast.reset();
        // 2.5 s is past the two-second window, so this press counts as a new first press and
        // toasts again.
        activity.onBackPressed();
        assertEquals(string(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // This press comes right after the previous one, within two seconds, so the activity
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
