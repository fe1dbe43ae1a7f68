/*
 * Tests how NewsActivity loads feeds. A site with a single feed lists it directly, and a site with
 * categories opens a feed fragment over its category list. Offline, failed, empty or broken feeds
 * give the error texts, and a pull on the swipe layout retries the load. Every feed is served by
 * the feed server at the URL the app requests.
 */
package ru.eldedor.itnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

public class FeedsTest extends AppTest {

    static ListView list(NewsActivity activity) {
        return activity.findViewById(R.id.list_news);
    }

    @Test
    public void singleFeedSiteListsEveryItemOfItsFeed() throws Exception {
        // A windows-1251 feed checks that Cyrillic titles come through in the encoding the feed
        // declares.
        server.put("http://www.thg.ru/technews/news_rss.xml", rss("windows-1251", "Процессоры", "Видеокарты", "Память"));
        onlySites("newsTH").apply();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();

        waitFor(() -> list(activity).getAdapter() != null);
        assertEquals(3, list(activity).getAdapter().getCount());
        // Items keep feed order: the second item is Видеокарты.
        assertEquals("Видеокарты", ((XmlParser.Items) list(activity).getAdapter().getItem(1)).title);
        assertNotNull(findText(activity.getWindow().getDecorView(), "Память"));
        // The progress bar is gone once the list is filled.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
    }

    static Fragment shown(NewsActivity activity) {
        // Whichever fragment the container holds, the category list or a feed over it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void categoryTapOpensItsFeedOverTheListAndBackShowsTheListAgain() throws Exception {
        server.put("http://www.3dnews.ru/software-news/rss/", rss("utf-8", "Windows", "Linux"));
        // With default settings the first site's category list shows; its second category's feed
        // is the one served above.
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        list(activity).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment feed = shown(activity);
        assertTrue(feed instanceof NewsActivity.NewsFragment);
        ListView news = feed.getView().findViewById(R.id.list_news);
        waitFor(() -> news.getAdapter() != null);
        assertEquals(2, news.getAdapter().getCount());
        assertNotNull(findText(feed.getView(), "Linux"));

        // Back pops the feed fragment and the category list returns.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof NewsActivity.CategoryFragment);
        assertNotNull(findText(activity.getWindow().getDecorView(), "Новости software"));
    }

    /** A user's pull down on the swipe layout, from its top edge, and the spinner's frames. */
    static void pullDown(ViewGroup swipe) throws ReflectiveOperationException {
        // The gesture is pressed at y 10, near the top edge, moved down in 20-pixel steps to y
        // 600, and lifted there 700 ms after the press.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // Nothing draws here, so the frame that ends the spinner's animation is played by hand.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected, so reflection opens it.
        animationEnd.setAccessible(true);
        // Only children with an animation set, such as the spinner, get the call.
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i).getAnimation() != null)
                animationEnd.invoke(swipe.getChildAt(i));
        // Runs whatever the animation's end queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineGivesErrorConnect() {
        // Offline before start, so setup alone must show the connect error, with no waiting.
        network(null);
        onlySites("newsDR").apply();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();

        assertNotNull(findText(activity.getWindow().getDecorView(), string(R.string.error_connect)));
    }

    @Test
    public void failedDownloadEmptyOrBrokenFeedGivesErrorLoadAndPullingRetries() throws Exception {
        String url = "http://feeds.feedburner.com/TechCrunch/";
        // Three bad cases: null puts nothing at the URL, rss with no titles gives an empty
        // channel, and the last feed ends in the middle of an item.
        byte[][] feeds = {null, rss("utf-8"), "<rss><channel><item><title>x</rss>".getBytes()};
        onlySites("newsTC").apply();
        for (byte[] feed : feeds) {
            // In the null case the request finds no feed at the URL, so the download fails.
            if (feed != null)
                server.put(url, feed);
            NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
            // Each case, on a new activity, must end with the load error.
            waitFor(() -> findText(activity.getWindow().getDecorView(), string(R.string.error_load)) != null);

            // Only the broken feed, compared by reference, goes on to test the retry.
            if (feed != feeds[2])
                continue;
            // A good feed replaces the broken one, so the reload after the pull lists its two
            // items.
            server.put(url, rss("utf-8", "Startups", "Funding"));
            pullDown(activity.findViewById(R.id.swipe_container));
            // The list must be shown again, not only filled.
            waitFor(() -> list(activity).isShown() && list(activity).getAdapter() != null);
            assertEquals(2, list(activity).getAdapter().getCount());
        }
    }
}
