/*
 * Drives the settings screen, PrefsActivity, under Robolectric. Each test writes preferences
 * through an editor, opens a fresh screen on them, presses Back, and checks whether the screen
 * closes or stays with a toast naming the problem. The back helper is the path every case goes
 * through.
 */
package ru.eldedor.itnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PrefsActivityTest extends AppTest {

    /** Presses Back on the settings screen; gives the toast it showed, or null when it closed. */
    static String back(SharedPreferences.Editor settings) {
        // Commit before the activity is built so that setup reads the new values rather than the
        // ones stored earlier.
        settings.commit();
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        // Clears any toasts from setup, so the latest toast can only come from the Back press.
        ShadowToast.reset();
        activity.onBackPressed();
        // Ties the two outcomes together: a toast appears exactly when the screen isn't finishing,
        // so a screen that complains and closes anyway fails here.
        assertEquals(ShadowToast.getTextOfLatestToast() == null, activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void screenLoadsThePrefsAndGoodSettingsLeaveIt() {
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        assertNotNull(activity.findPreference("newsSave"));
        assertNotNull(activity.findPreference("monthHB"));
        // 12.5 is in range but not a whole number, so decimal sizes must be accepted.
        assertEquals(null, back(settings().edit().putString("size", "12.5")));
        assertEquals(null, back(onlySites("newsSave")));
    }

    @Test
    public void noSiteOnStays() {
        assertEquals("Выберете хотя бы один новостной сайт!", back(onlySites()));
    }

    @Test
    public void aCategorySiteWithNoCategoryOnStays() {
        String[][] sites = {
                {"news3D", "3Dnews", "news", "softnews", "smart", "editorial", "cpu", "board", "cool", "video", "display",
                        "hard", "digital", "phone", "peripheral", "book", "tabl", "audio", "photo", "net", "game", "soft",
                        "off", "proff"},
                {"newsXB", "iXBT", "news2", "softnews2", "DVD", "apple", "cpu2", "board2", "3D2", "net2", "optical",
                        "print", "display2", "hard2", "sound", "prosound", "digital2", "movie", "video", "book2", "kpk",
                        "mobile", "peripheral2", "case", "editorial2"},
                {"newsCN", "c-news", "news4", "secu", "ops", "editorial4", "event", "ikt", "telecom", "instal", "inet"},
                {"newsHB", "HabraHabr", "dayHB", "weekHB", "monthHB"}};
        for (String[] site : sites) {
            SharedPreferences.Editor settings = onlySites(site[0], "newsTH");
            // Starts at 2 because index 0 is the site's key and index 1 its name in the message;
            // the rest are category keys, all switched off. For example, HabraHabr turns off
            // dayHB, weekHB and monthHB and expects "Выберете хотя бы одну категорию HabraHabr!".
            for (int i = 2; i < site.length; i++)
                settings.putBoolean(site[i], false);
            assertEquals("Выберете хотя бы одну категорию " + site[1] + "!", back(settings));
            // Wipes the stored preferences so the next site starts with nothing left over from
            // this one.
            settings().edit().clear().commit();
        }
    }

    @Test
    public void fontSizeOutside12To32OrNotANumberStays() {
        // 11.9 and 32.5 lie just outside the bounds and "abc" is not a number; each size is also
        // the assertion message, which shows which one failed.
        for (String size : new String[]{"11.9", "32.5", "abc"})
            assertEquals(size, "Установите размер шрифта от 12 до 32!", back(settings().edit().putString("size", size)));
    }
}
