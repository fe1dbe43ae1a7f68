package ru.eldedor.itnewsreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What every test of the app starts from: a fresh install (the data folder Android would make,
 * an empty database, no settings) and the feed server standing in for the news sites.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final File DATABASES = new File("/data/data/ru.eldedor.itnewsreader/databases");

    @Rule
    public TemporaryFolder sites = new TemporaryFolder();
    FeedServer server;

    @Before
    public void freshInstall() throws Exception {
        DATABASES.mkdirs();
        for (File f : DATABASES.listFiles())
            f.delete();
        AppConstants.BACK_PRESSED = 0;
        server = new FeedServer(sites.getRoot().toPath());
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.close();
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static final String[] SITES = {"news3D", "newsXB", "newsCN", "newsTH", "newsOV", "newsDR", "newsMR",
            "newsHB", "news4PDA", "newsGD", "newsAI", "newsTC", "newsDT", "newsPA", "newsSave"};

    /** Settings with every site and saved news off but the given ones. */
    static SharedPreferences.Editor onlySites(String... keys) {
        SharedPreferences.Editor editor = settings().edit();
        List<String> on = Arrays.asList(keys);
        for (String site : SITES)
            editor.putBoolean(site, on.contains(site));
        return editor;
    }

    /** Sets the network that ConnectivityManager reports (null: offline); gives the one it had. */
    static NetworkInfo network(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return before;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** An RSS feed in the given encoding with one item a title: "<title> text", its link and date. */
    static byte[] rss(String encoding, String... titles) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n"
                + "<rss version=\"2.0\"><channel><title>Сайт</title><link>http://site/</link>\n");
        for (int n = 0; n < titles.length; n++)
            s.append("<item><title>").append(titles[n]).append("</title>")
                    .append("<link>http://site/news/").append(n).append("</link>")
                    .append("<category>cat</category>")
                    .append("<description><![CDATA[<p>").append(titles[n]).append(" text</p>]]></description>")
                    .append("<pubDate>Wed, 16 Dec 2026 1").append(n).append(":05:00 +0300</pubDate></item>\n");
        return s.append("</channel></rss>").toString().getBytes(Charset.forName(encoding));
    }

    /** Lets the main thread run until the condition holds, as the app's downloads finish. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The shown TextView under root whose text is exactly the given one, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown())
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
