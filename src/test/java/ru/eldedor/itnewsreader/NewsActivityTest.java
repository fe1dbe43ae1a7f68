package ru.eldedor.itnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsActivityTest extends AppTest {

    @Test
    public void startListsTheSitesThatAreOnAndOpensTheFirst() {
        settings().edit().putBoolean("news3D", false).putBoolean("newsTC", false).apply();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();

        Menu drawer = ((android.support.design.widget.NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(13, drawer.size());
        assertEquals("iXBT", drawer.getItem(0).getTitle().toString());
        assertEquals("Сохраненные новости", drawer.getItem(12).getTitle().toString());
        assertEquals("iXBT", activity.getSupportActionBar().getTitle());
        ListView categories = activity.findViewById(R.id.list_news);
        assertEquals(23, categories.getAdapter().getCount());
        assertNotNull(findText(activity.getWindow().getDecorView(), "Мир Apple"));
    }
}
