/*
 * Tests the news detail screen. Each test serves a feed from the feed server at one URL, opens
 * DetailsActivity with the intent a row tap sends, and waits for the pager's adapter before
 * checking the pages, the font size, the read, share and save actions, offline behaviour and the
 * saved-news list. Pages are found by the HTML loaded into each page's WebView, so page() matches
 * a title instead of relying on the order of the pager's children.
 */
package ru.eldedor.itnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailsActivityTest extends AppTest {
    /**
     * Feed URL named by the tap intents; open() and the tests put RSS bytes at it on the feed
     * server.
     */
    static final String FEED = "http://4pda.ru/feed/";

    /** The pager's page that shows the given item title, or null. */
    static View page(DetailsActivity activity, String title) {
        // Only the pager's current child views are searched, so a page the pager has not built
        // gives null.
        ViewPager pager = activity.findViewById(R.id.pager);
        // A page matches when its loaded HTML holds the title wrapped in <b>.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (shown(pager.getChildAt(i)).contains("<b>" + title + "</b>"))
                return pager.getChildAt(i);
        return null;
    }

    static String shown(View page) {
        // Reads the last data loaded into the page's WebView through Robolectric's shadow, because
        // no HTML is rendered here.
        return shadowOf((WebView) page.findViewById(R.id.content_view)).getLastLoadData().data;
    }

    /** The intent of a tap on the given row of 4PDA's feed. */
    static Intent tap(int position) {
        // Carries the screen title, the feed URL and the row position, the same extras the first
        // test checks that a tap on the news list sends.
        return new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("title", "4PDA").putExtra("url", FEED).putExtra("position", position);
    }

    /** DetailsActivity as a tap on the given row of 4PDA's feed opens it, once the feed has loaded. */
    DetailsActivity open(int position) throws Exception {
        server.put(FEED, rss("utf-8", "Первая", "Вторая", "Третья"));
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, tap(position)).setup().get();
        // The adapter is only set once the feed has loaded, so tests wait for it before touching
        // any page.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null);
        return activity;
    }

    @Test
    public void newsTapOpensDetailsAtTheTappedItemInTheSetFontSize() throws Exception {
        server.put(FEED, rss("utf-8", "Первая", "Вторая", "Третья"));
        onlySites("news4PDA").putString("size", "20").apply();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.list_news);
        waitFor(() -> list.getAdapter() != null);
        // Taps the second row, Вторая, by position and id 1.
        list.performItemClick(null, 1, 1);

        Intent tap = shadowOf(news).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("4PDA", tap.getStringExtra("title"));
        assertEquals(FEED, tap.getStringExtra("url"));
        assertEquals(1, tap.getIntExtra("position", -1));
        // The captured intent is replayed into a new DetailsActivity, as the system would start
        // it.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, tap).setup().get();
        ViewPager pager = details.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);

        assertEquals("4PDA", details.getSupportActionBar().getTitle());
        // Every feed item becomes a page, and the tapped position is the current page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        String shown = shown(page(details, "Вторая"));
        assertTrue(shown, shown.contains("<p>Вторая text</p>"));
        // rss dates item 1 at "Wed, 16 Dec 2026 11:05:00 +0300"; the page shows it as "16 Dec 2026
        // 11:05", without the weekday, the seconds or the zone.
        assertTrue(shown, shown.contains(">16 Dec 2026 11:05</div>"));
        // The "size" setting of 20 becomes the WebView's default font size.
        assertEquals(20, ((WebView) page(details, "Вторая").findViewById(R.id.content_view)).getSettings().getDefaultFontSize());
        // No toast appears, because 20 is an accepted size.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fontSizeOutside10To32ShowsToastFontAndUses16() throws Exception {
        // 9 lies just below the accepted range of 10 to 32.
        settings().edit().putString("size", "9").apply();
        DetailsActivity activity = open(0);

        assertEquals(string(R.string.toast_font), ShadowToast.getTextOfLatestToast());
        // The fallback size of 16 is used in place of the stored 9.
        assertEquals(16, ((WebView) page(activity, "Первая").findViewById(R.id.content_view)).getSettings().getDefaultFontSize());
    }

    @Test
    public void readOpensTheLinkInABrowserOrSaysThereIsNone() throws Exception {
        DetailsActivity activity = open(2);
        // Item 2 is the current page, so its view is among the pager's children.
        View read = page(activity, "Третья").findViewById(R.id.read_news);

        read.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://site/news/2", browser.getDataString());

        // checkActivities(true) makes Robolectric resolve started intents; nothing here handles
        // ACTION_VIEW, so the second tap must toast no_browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        read.performClick();
        assertEquals(string(R.string.no_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheShownLinkThroughAChooser() throws Exception {
        DetailsActivity activity = open(0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, true);
        // Runs pending main-thread work so the move to item 1 takes effect before the menu item is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the link of the page now shown, item 1, not the link of the tapped
        // position 0.
        assertEquals("http://site/news/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveStoresTheShownItemOnce() throws Exception {
        // Position 1 is Вторая, whose fields the saved row must carry.
        DetailsActivity activity = open(1);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(string(R.string.toast_saved), ShadowToast.getTextOfLatestToast());
        // Saving the same item a second time is refused with the already-saved toast, so the table
        // keeps one row.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(string(R.string.toast_alredy_saved), ShadowToast.getTextOfLatestToast());

        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        // The test reads columns 1 to 5 as source title, title, description, link and raw date.
        Cursor saved = db.query("save", null, null, null, null, null, null);
        assertEquals(1, saved.getCount());
        saved.moveToFirst();
        assertEquals("4PDA", saved.getString(1));
        assertEquals("Вторая", saved.getString(2));
        assertEquals("<p>Вторая text</p>", saved.getString(3));
        assertEquals("http://site/news/1", saved.getString(4));
        // The date is stored as the feed sent it, unlike the shortened form shown on the page.
        assertEquals("Wed, 16 Dec 2026 11:05:00 +0300", saved.getString(5));
        saved.close();
        db.close();
    }

    @Test
    public void offlineShowsErrorConnectSaveHasNothingAndPullingLoads() throws Exception {
        // Goes offline before the activity starts and keeps the previous network so it can be
        // restored later.
        NetworkInfo online = network(null);
        server.put(FEED, rss("utf-8", "Первая", "Вторая"));
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, tap(1)).setup().get();

        assertNotNull(findText(activity.getWindow().getDecorView(), string(R.string.error_connect)));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // With no item loaded, save has nothing to store and toasts the generic error.
        assertEquals(string(R.string.error), ShadowToast.getTextOfLatestToast());

        network(online);
        // After reconnecting, a pull on the swipe layout reloads the feed, and the pager still
        // opens at the tapped position 1.
        FeedsTest.pullDown(activity.findViewById(R.id.swipe_container));
        waitFor(() -> page(activity, "Вторая") != null);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void itemWithoutADateOpensToo() throws Exception {
        // An item with only a title and a description: XmlParser leaves its id, time and link
        // null.
        server.put(FEED, "<rss><channel><item><title>Без даты</title><description>text</description></item></channel></rss>".getBytes("utf-8"));
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, tap(0)).setup().get();

        // Passing means the missing date does not stop the page from being built.
        waitFor(() -> page(activity, "Без даты") != null);
    }

    /**
     * Inserts a saved row straight into the app's database, dated 10:05 so that it differs from
     * the feed items' times.
     */
    static void save(String title) {
        ContentValues row = new ContentValues();
        row.put("idt", "4PDA");
        row.put("title", title);
        row.put("description", "<p>" + title + " text</p>");
        row.put("link", "http://site/" + title);
        row.put("time", "Wed, 16 Dec 2026 10:05:00 +0300");
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert("save", null, row);
        db.close();
    }

    @Test
    public void savedNewsListNewestFirstOpensFromTheDatabaseAndLongPressOnlyDeletes() throws Exception {
        // Both rows share one date, so newest first here means the row inserted last comes first.
        save("Старая");
        save("Новая");
        // With only saved news on, the start screen is the saved list, filled at setup without any
        // wait.
        onlySites("newsSave").apply();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.list_news);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Новая", ((XmlParser.Items) list.getAdapter().getItem(0)).title);

        list.performItemClick(null, 1, 1);
        Intent tap = shadowOf(news).getNextStartedActivity();
        // No feed is served, so the detail pages must come from the saved rows the type "save"
        // points to.
        assertEquals("save", tap.getStringExtra("type"));
        assertEquals(1, tap.getIntExtra("position", -1));
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, tap).setup().get();
        // Position 1 is Старая, the earlier insert.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
        // save()'s 10:05 date is shown shortened, like a feed item's date.
        assertTrue(shown(page(details, "Старая")).contains(">16 Dec 2026 10:05</div>"));

        View row = list.getChildAt(0);
        // The centre of the first row, in the list's own coordinates.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for a second of looper time makes it a long press instead of a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // A long press starts no activity; it only opens the delete dialog.
        assertNull(shadowOf(news).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes the first row, Новая, and the list is left with Старая alone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Старая", ((XmlParser.Items) list.getAdapter().getItem(0)).title);
    }

    @Test
    public void noSavedNewsGivesErrorSavedNews() {
        // Only saved news is on, and freshInstall left the database empty.
        onlySites("newsSave").apply();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();

        assertNotNull(findText(news.getWindow().getDecorView(), string(R.string.error_saved_news)));
    }
}
