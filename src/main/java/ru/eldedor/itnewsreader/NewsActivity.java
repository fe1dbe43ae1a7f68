/*
 * Runs a drawer-driven news reader. The drawer lists one entry per news source whose boolean in
 * the default shared preferences is true, and picking an entry puts a new CategoryFragment into
 * the container. That fragment turns the source title into one of three kinds of data: a single
 * feed downloaded and parsed on a background task, a list of sub-feeds where each tap adds a
 * NewsFragment on the back stack, or rows read from the local "save" table that can be deleted
 * with a long press. Both fragments fill a ListView through an adapter, switch between the list
 * and error layouts inside one swipe-to-refresh container, and pass taps to DetailsActivity with
 * the title, the feed address and the row index. The activity also counts launches in
 * AppPreferences to raise the review and purchase dialogs, shows ads, and reports start and stop
 * to the analytics tracker.
 */
package ru.eldedor.itnewsreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import ru.eldedor.itnewsreader.swiperefreshmultipleviews.MultiSwipeRefreshLayout;

/**
 * Owns the toolbar, the drawer and the R.id.container slot that the nested fragments take turns
 * filling; the fragments are static nested classes, so they reach the activity only through the
 * static prefs field and through getActivity().
 */
public class NewsActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Static so that the static nested fragments can read it. onCreate assigns it before its own
     * selectItem call, so the first CategoryFragment finds it set.
     */
    private static SharedPreferences prefs;
    /**
     * Wrapper that holds the "startApp" and "startAppForBuy" launch counters and the
     * "isShowDialog" flag that the review dialog writes.
     */
    private AppPreferences mPreferences;
    /**
     * The application context, used for the preference objects, for toasts and for the intents
     * started from the options menu.
     */
    private Context mContext;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * The drawer's menu, filled by hand below; each item id from 0 to 15 is mapped back to a title
     * in the item-selected listener.
     */
    private Menu menu;

    /**
     * Key passed to the ad SDK's initialize call just below; the same value is used on every
     * launch.
     */
    private String appKey = "YOUR_APPODEAL_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main);

        // The banner view id is set before initialize. Auto-cache is off for interstitials, so one
        // is cached once by hand on the next lines.
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.setAutoCache(Appodeal.INTERSTITIAL, false);
        Appodeal.initialize(this, appKey, Appodeal.INTERSTITIAL);
        Appodeal.cache(this, Appodeal.INTERSTITIAL);

        // Only the loaded callback acts: it shows the interstitial as soon as it is ready, rather
        // than at a chosen point in the screen flow. The other four callbacks are empty.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean b) {
                Appodeal.show(NewsActivity.this, Appodeal.INTERSTITIAL);
            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {

            }
        });

        // The application context is kept rather than the activity, so the preference wrappers and
        // toasts built from it do not hold on to this activity.
        mContext = getApplicationContext();
        mPreferences = new AppPreferences(mContext);
        // This is the same default store whose boolean keys below and in CategoryFragment decide
        // which sources and categories appear; a missing key counts as true everywhere.
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Each start counts towards the review and purchase dialogs below.
        mPreferences.putIntValuePrefs("startApp", mPreferences.getIntValuePrefs("startApp") + 1);
        mPreferences.putIntValuePrefs("startAppForBuy", mPreferences.getIntValuePrefs("startAppForBuy") + 1);

        // && binds tighter than ||, so this reads: a counter equal to 5, or a counter above 5 with
        // isShowDialog true. Example: starts 1 to 4 show nothing; the fifth start shows the review
        // dialog whatever the flag holds and resets the counter to 0, so the cycle begins again.
        if (mPreferences.getIntValuePrefs("startApp") == 5 || mPreferences.getIntValuePrefs("startApp") > 5 && mPreferences.getBooleanValuePrefs("isShowDialog")) {
            // The reset comes before the dialog is shown, so the next cycle counts from zero
            // whichever button the user taps.
            mPreferences.putIntValuePrefs("startApp", 0);
            showDialog(AppConstants.REVIEW_DIALOG);
        }

        // Equivalent to "at least 7": the seventh start shows the purchase dialog and resets the
        // counter, so it recurs every seven starts, independent of the five-start review cycle.
        // Example: counting from zero, on the 35th start both dialogs appear.
        if (mPreferences.getIntValuePrefs("startAppForBuy") == 7 || mPreferences.getIntValuePrefs("startAppForBuy") > 7) {
            mPreferences.putIntValuePrefs("startAppForBuy", 0);
            showDialog(AppConstants.BUY_DIALOG);
        }

        mToolbar = findViewById(R.id.toolbar);
        // Setting the toolbar as the support action bar is what makes getSupportActionBar non-null
        // in selectItem.
        setSupportActionBar(mToolbar);

        navigationView = findViewById(R.id.navigation_view);
        // The entries are added in code rather than inflated, so the set of sources follows the
        // settings each time the activity is created.
        menu = navigationView.getMenu();
        
        // Each entry appears only while its preference is true, and every default is true, so a
        // fresh install shows fifteen entries with ids 0, 1 and 3 to 15. Each title string must
        // equal the one compared in CategoryFragment.onCreateView, or the fragment matches no
        // branch and loads nothing.
        if (prefs.getBoolean("news3D", true))
            menu.add(0, 0, 0, "3DNews");
        if (prefs.getBoolean("newsXB", true))
            menu.add(0, 1, 0, "iXBT");
        if (prefs.getBoolean("newsCN", true))
            menu.add(0, 3, 0, "C-NEWS");
        if (prefs.getBoolean("newsTH", true))
            menu.add(0, 4, 0, "THG.RU");
        if (prefs.getBoolean("newsOV", true))
            menu.add(0, 5, 0, "Overclockers.ru");
        if (prefs.getBoolean("newsDR", true))
            menu.add(0, 6, 0, "Droider.ru");
        if (prefs.getBoolean("newsMR", true))
            menu.add(0, 7, 0, "MobileReview");
        if (prefs.getBoolean("newsHB", true))
            menu.add(0, 8, 0, "HabraHabr");
        if (prefs.getBoolean("news4PDA", true))
            menu.add(0, 9, 0, "4PDA");
        if (prefs.getBoolean("newsGD", true))
            menu.add(0, 10, 0, "Galaxy-Droid");
        if (prefs.getBoolean("newsAI", true))
            menu.add(0, 11, 0, "AppleInsider");
        if (prefs.getBoolean("newsTC", true))
            menu.add(0, 12, 0, "TechCrunch");
        if (prefs.getBoolean("newsDT", true))
            menu.add(0, 13, 0, "DigiTimes");
        if (prefs.getBoolean("newsPA", true))
            menu.add(0, 14, 0, "PhoneArena");
        // The saved-news entry is added last, so it sits at the bottom of the drawer and becomes
        // the start screen only when every other source is switched off.
        if (prefs.getBoolean("newsSave", true))
            menu.add(0, 15, 0, "Сохраненные новости");

        // Runs only on a fresh start: after recreation the FragmentManager restores the fragment
        // that was in the container, and calling selectItem again would replace it. With every
        // entry switched off the menu is empty and the container stays blank.
        if (savedInstanceState == null && menu.size() != 0) {
            // The first added item is the topmost enabled source, so the start screen follows the
            // order of the add calls above.
            selectItem(menu.getItem(0).getTitle().toString());
        }

        // The listener reads drawerLayout, which is assigned further down; that works because
        // items can only be tapped after onCreate has finished.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Flips the checked mark on the tapped item; the switch below does not depend on
                // it.
                if (menuItem.isChecked())
                    menuItem.setChecked(false);
                else
                    menuItem.setChecked(true);
                // Closes the drawer before the fragment swap so the new list is visible right
                // away.
                drawerLayout.closeDrawers();

                // Ids must match the add calls above. Titles are written out again here instead of
                // being read from menuItem.getTitle(), so renaming a source means changing the add
                // call, this case and the comparison in CategoryFragment together. No add call in
                // this class uses id 2.
                switch (menuItem.getItemId()) {
                    case 0:
                        selectItem("3DNews");
                        break;
                    case 1:
                        selectItem("iXBT");
                        break;
                    case 2:
                        selectItem("Hi-Tech@Mail.ru");
                        break;
                    case 3:
                        selectItem("C-NEWS");
                        break;
                    case 4:
                        selectItem("THG.RU");
                        break;
                    case 5:
                        selectItem("Overclockers.ru");
                        break;
                    case 6:
                        selectItem("Droider.ru");
                        break;
                    case 7:
                        selectItem("MobileReview");
                        break;
                    case 8:
                        selectItem("HabraHabr");
                        break;
                    case 9:
                        selectItem("4PDA");
                        break;
                    case 10:
                        selectItem("Galaxy-Droid");
                        break;
                    case 11:
                        selectItem("AppleInsider");
                        break;
                    case 12:
                        selectItem("TechCrunch");
                        break;
                    case 13:
                        selectItem("DigiTimes");
                        break;
                    case 14:
                        selectItem("PhoneArena");
                        break;
                    case 15:
                        selectItem("Сохраненные новости");
                        break;
                }
                return true;
            }
        });

        drawerLayout = findViewById(R.id.drawer);
        // Links the toolbar's navigation icon to the drawer; both overridden callbacks only
        // delegate to super and add nothing.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // The toggle must be registered as the drawer listener so that its icon follows drawer
        // slides.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        // Aligns the icon with the drawer's current open or closed state once the toggle is wired
        // up.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the banner view on every resume, including returns from the settings and details
        // screens.
        Appodeal.show(this, Appodeal.BANNER_VIEW);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the settings and about actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;

        // Unknown ids fall through to super, which returns its own result, so the framework can
        // still handle items such as home.
        switch (id) {
            case R.id.action_settings:
                Intent i = new Intent(mContext, PrefsActivity.class);
                startActivity(i);
                result = true;
                break;
            case R.id.action_about:
                Intent iAbout = new Intent(mContext, AboutActivity.class);
                startActivity(iAbout);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Sets the action bar title and puts a fresh CategoryFragment for that title into the
     * container. The pop with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack
     * entry, so any NewsFragment added over the previous category list goes too; without it, back
     * would return to the old source. The replace itself is not added to the back stack, so back
     * at this level reaches the exit logic in onBackPressed.
     */
    public void selectItem(String title) {
        getSupportActionBar().setTitle(title);
        Fragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        // The title is the fragment's only argument; CategoryFragment derives its data kind, feed
        // address and category list from it.
        args.putString(CategoryFragment.ARG_NEWS_TITLE, title);
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * Works in three levels: pop an open NewsFragment; otherwise close the drawer; otherwise
     * require a second press within 2000 ms. AppConstants.BACK_PRESSED holds the time of the last
     * warned press. Example: a press at 10000 ms shows the toast and stores 10000; a press at
     * 11500 exits because 12000 > 11500, while one at 12500 would warn again and store 12500.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Only entries added by the category list's item click land on this stack, so a count
        // above zero means a NewsFragment is on top.
        if (fm.getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            if (drawerLayout.isDrawerOpen(navigationView))
                drawerLayout.closeDrawer(navigationView);
            else {
                if (AppConstants.BACK_PRESSED + 2000 > System.currentTimeMillis()) {
                    super.onBackPressed();
                } else {
                    // The warning toast comes before the timestamp is stored, so the next press is
                    // compared against this one.
                    Toast.makeText(mContext, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
                    AppConstants.BACK_PRESSED = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Holds the state chosen once in onCreateView, namely dataType, URL, category and newsTitle;
     * onRefresh, the click handlers and the delete dialog reuse that state later.
     */
    public static class CategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
        public static final String ARG_NEWS_TITLE = "news_title";
        /**
         * Rows of the category list, each a map with "title" and "url" keys; the row order is the
         * order of the preference checks below, and tap positions index into it.
         */
        ArrayList<HashMap<String, String>> category;
        /**
         * Scratch reference; a new HashMap is made for every row, so no two rows share one map.
         */
        private HashMap<String, String> map;
        /**
         * The latest download task, kept so that onDestroyView can cancel it; it stays null until
         * a feed download starts.
         */
        private DownloadXmlTask mDownloadXmlTask;
        private ProgressBar mProgressBar;

        Activity mActivity;
        private ListView lv;
        private View rootView;
        private ScrollView error_layout;
        private FrameLayout no_error_layout;
        private TextView error;

        /**
         * Feed address for the "readerlist" kind; it stays null for "categorylist" and "savelist",
         * where getData does not use it.
         */
        String URL;
        String newsTitle;
        /**
         * Set by onCreateView to "savelist", "categorylist" or "readerlist"; it stays null when
         * the title matches no branch or when every category of a source is switched off.
         */
        String dataType;
        /**
         * A flag with two values: 0 when no category of the source is enabled, 1 once any is
         * added.
         */
        private int check_prefs;
        private ArrayList<HashMap<String, String>> video;
        /**
         * The _id of the row last long-pressed, read when the delete dialog is confirmed.
         */
        String deleteId;

        private MultiSwipeRefreshLayout mSwipeRefreshLayout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Cached for the adapters, intents and ConnectionInfo; it is refreshed every time the
            // view is rebuilt.
            mActivity = getActivity();
            // Both fragments use this layout, in which the error layout and the list layout are
            // shown one at a time.
            rootView = inflater.inflate(R.layout.home_fragment, container, false);

            mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            // The same color is given three times, so the refresh spinner does not cycle colors.
            mSwipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary);

            error_layout = rootView.findViewById(R.id.error_layout);
            no_error_layout = rootView.findViewById(R.id.no_error_layout);
            error = rootView.findViewById(R.id.news_error);
            lv = rootView.findViewById(R.id.list_news);

            mProgressBar = rootView.findViewById(R.id.progressBar1);

            // Every branch below is chosen by exact string equality with the title passed in by
            // selectItem.
            newsTitle = getArguments().getString(ARG_NEWS_TITLE);

            // Saved news needs no network; URL is still null here and getData ignores it for this
            // kind.
            if (newsTitle.equals("Сохраненные новости")) {
                dataType = "savelist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("3DNews")) {
                // Reset before the checks. Any enabled category sets the flag to 1, so 0
                // afterwards means the list is empty and an error is shown instead of an empty
                // list.
                check_prefs = 0;

                // A new list each time the view is created, so toggling categories in settings
                // takes effect the next time this fragment is built.
                category = new ArrayList<>();

                // Each category preference defaults to true, so with untouched settings all
                // twenty-one categories of this source are listed.
                if (prefs.getBoolean("news", true)) {
                    map = new HashMap<>();
                    map.put("title", "Новости hardware");
                    map.put("url", "http://www.3dnews.ru/news/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("softnews", true)) {
                    map = new HashMap<>();
                    map.put("title", "Новости software");
                    map.put("url", "http://www.3dnews.ru/software-news/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("smart", true)) {
                    map = new HashMap<>();
                    map.put("title", "Умные Вещи");
                    map.put("url", "http://www.3dnews.ru/smart-things/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("editorial", true)) {
                    map = new HashMap<>();
                    map.put("title", "Аналитика");
                    map.put("url", "http://www.3dnews.ru/editorial/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("cpu", true)) {
                    map = new HashMap<>();
                    map.put("title", "Процессоры и память");
                    map.put("url", "http://www.3dnews.ru/cpu/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("board", true)) {
                    map = new HashMap<>();
                    map.put("title", "Материнские платы");
                    map.put("url", "http://www.3dnews.ru/motherboard/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("cool", true)) {
                    map = new HashMap<>();
                    map.put("title", "Корпуса, БП и охлаждение");
                    map.put("url", "http://www.3dnews.ru/cooling/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("video", true)) {
                    map = new HashMap<>();
                    map.put("title", "Видеокарты");
                    map.put("url", "http://www.3dnews.ru/video/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("display", true)) {
                    map = new HashMap<>();
                    map.put("title", "Мониторы и проекторы");
                    map.put("url", "http://www.3dnews.ru/display/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("hard", true)) {
                    map = new HashMap<>();
                    map.put("title", "Накопители");
                    map.put("url", "http://www.3dnews.ru/storage/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("digital", true)) {
                    map = new HashMap<>();
                    map.put("title", "Цифровой автомобиль");
                    map.put("url", "http://www.3dnews.ru/auto/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("phone", true)) {
                    map = new HashMap<>();
                    map.put("title", "Сотовая связь");
                    map.put("url", "http://www.3dnews.ru/phone/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("peripheral", true)) {
                    map = new HashMap<>();
                    map.put("title", "Периферия");
                    map.put("url", "http://www.3dnews.ru/peripheral/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("book", true)) {
                    map = new HashMap<>();
                    map.put("title", "Ноутбуки и ПК");
                    map.put("url", "http://www.3dnews.ru/mobile/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("tabl", true)) {
                    map = new HashMap<>();
                    map.put("title", "Планшеты");
                    map.put("url", "http://www.3dnews.ru/tablets/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("audio", true)) {
                    map = new HashMap<>();
                    map.put("title", "Звук и акустика");
                    map.put("url", "http://www.3dnews.ru/multimedia/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("photo", true)) {
                    map = new HashMap<>();
                    map.put("title", "Цифровое фото и видео");
                    map.put("url", "http://www.3dnews.ru/digital/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("net", true)) {
                    map = new HashMap<>();
                    map.put("title", "Сети и коммуникации");
                    map.put("url", "http://www.3dnews.ru/communication/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("game", true)) {
                    map = new HashMap<>();
                    map.put("title", "Игры");
                    map.put("url", "http://www.3dnews.ru/games/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("soft", true)) {
                    map = new HashMap<>();
                    map.put("title", "Программное обеспечение");
                    map.put("url", "http://www.3dnews.ru/software/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("off", true)) {
                    map = new HashMap<>();
                    map.put("title", "Off-сянка");
                    map.put("url", "http://www.3dnews.ru/offsyanka/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("proff", true)) {
                    map = new HashMap<>();
                    map.put("title", "Мастерская");
                    map.put("url", "http://www.3dnews.ru/workshop/rss/");
                    category.add(map);
                    check_prefs = 1;
                }

                // When the flag is 0, dataType stays null, so a pull to refresh only stops the
                // spinner and the error remains.
                if (check_prefs == 0)
                    showError(getResources().getString(R.string.error_category));
                else {
                    // The category list is shown straight from memory; the feeds themselves are
                    // only fetched when a row is tapped.
                    dataType = "categorylist";
                    getData(dataType, URL);
                }
            }
            else if (newsTitle.equals("iXBT")) {
                // The same pattern as the previous source, with mostly separate preference keys,
                // many of them ending in "2".
                check_prefs = 0;

                category = new ArrayList<>();

                if (prefs.getBoolean("news2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Новости hardware");
                    map.put("url", "http://www.ixbt.com/export/hardnews.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("softnews2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Новости software");
                    map.put("url", "http://www.ixbt.com/export/softnews.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("DVD", true)) {
                    map = new HashMap<>();
                    map.put("title", "DVD и домашние кинотеатры");
                    map.put("url", "http://www.ixbt.com/export/dvdnews.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("apple", true)) {
                    map = new HashMap<>();
                    map.put("title", "Мир Apple");
                    map.put("url", "http://www.ixbt.com/export/applenews.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("cpu2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Процессоры и системы охлаждения");
                    map.put("url", "http://www.ixbt.com/export/sec_cpu.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("board2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Системные платы, память и чипсеты");
                    map.put("url", "http://www.ixbt.com/export/sec_mainboard.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("3D2", true)) {
                    map = new HashMap<>();
                    map.put("title", "3D-Видео");
                    map.put("url", "http://www.ixbt.com/export/sec_video.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("net2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Сети и Серверы");
                    map.put("url", "http://www.ixbt.com/export/sec_comm.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("optical", true)) {
                    map = new HashMap<>();
                    map.put("title", "Оптические приводы и носители информации");
                    map.put("url", "http://www.ixbt.com/export/sec_optical.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("print", true)) {
                    map = new HashMap<>();
                    map.put("title", "Принтеры и МФУ");
                    map.put("url", "http://www.ixbt.com/export/sec_printer.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("display2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Мониторы и TV-тюнеры");
                    map.put("url", "http://www.ixbt.com/export/sec_monitor.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("hard2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Жёсткие диски и Flash накопители");
                    map.put("url", "http://www.ixbt.com/export/sec_storage.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("sound", true)) {
                    map = new HashMap<>();
                    map.put("title", "Цифровой звук: акустика, звуковые карты, наушники");
                    map.put("url", "http://www.ixbt.com/export/sec_multimedia.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("prosound", true)) {
                    map = new HashMap<>();
                    map.put("title", "ProAudio");
                    map.put("url", "http://www.ixbt.com/export/sec_proaudio.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("digital2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Цифровая фотография");
                    map.put("url", "http://www.ixbt.com/export/sec_digimage.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("movie", true)) {
                    map = new HashMap<>();
                    map.put("title", "Проекторы, кино и домашние кинотеатры");
                    map.put("url", "http://www.ixbt.com/export/sec_dvd.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                // This key is also read by the previous source's video category, so one setting
                // controls both rows.
                if (prefs.getBoolean("video", true)) {
                    map = new HashMap<>();
                    map.put("title", "Цифровое видео: камеры, захват и монтаж");
                    map.put("url", "http://www.ixbt.com/export/sec_divideo.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("book2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Ноутбуки и планшетные ПК");
                    map.put("url", "http://www.ixbt.com/export/sec_portopc.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("kpk", true)) {
                    map = new HashMap<>();
                    map.put("title", "Карманные компьютеры");
                    map.put("url", "http://www.ixbt.com/export/sec_pda.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("mobile", true)) {
                    map = new HashMap<>();
                    map.put("title", "Мобильные телефоны");
                    map.put("url", "http://www.ixbt.com/export/sec_mobile.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("peripheral2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Периферия: мыши, клавиатуры, джойстики");
                    map.put("url", "http://www.ixbt.com/export/sec_peripheral.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("case", true)) {
                    map = new HashMap<>();
                    map.put("title", "Корпуса, блоки питания и ИБП");
                    map.put("url", "http://www.ixbt.com/export/sec_power.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("editorial2", true)) {
                    map = new HashMap<>();
                    map.put("title", "Общеиндустриальные новости");
                    map.put("url", "http://www.ixbt.com/export/sec_editorial.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                // As before: no enabled category means the error text and a null dataType.
                if (check_prefs == 0)
                    showError(getResources().getString(R.string.error_category));
                else {
                    dataType = "categorylist";
                    getData(dataType, URL);
                }
            }
            else if (newsTitle.equals("Hi-Tech@Mail.ru")) {
                // A source with a single feed sets URL and goes straight to the download path.
                URL = "http://hi-tech.mail.ru/rss/news/";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("C-NEWS")) {
                // The same pattern again, with nine categories, each behind its own preference
                // key.
                check_prefs = 0;

                category = new ArrayList<>();

                if (prefs.getBoolean("news4", true)) {
                    map = new HashMap<>();
                    map.put("title", "Главные новости");
                    map.put("url", "http://rss.feedsportal.com/c/803/f/413233/index.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("secu", true)) {
                    map = new HashMap<>();
                    map.put("title", "Безопасность");
                    map.put("url", "http://www.cnews.ru/inc/rss/safe_rss.xml");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("ops", true)) {
                    map = new HashMap<>();
                    map.put("title", "Открытое ПО");
                    map.put("url", "http://www.cnews.ru/inc/rss/spo_rss.xml");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("editorial4", true)) {
                    map = new HashMap<>();
                    map.put("title", "Аналитика");
                    map.put("url", "http://rss.feedsportal.com/c/803/f/413232/index.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("event", true)) {
                    map = new HashMap<>();
                    map.put("title", "Мероприятия");
                    map.put("url", "http://rss.feedsportal.com/c/803/f/413234/index.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("ikt", true)) {
                    map = new HashMap<>();
                    map.put("title", "ИКТ-бизнес");
                    map.put("url", "http://rss.feedsportal.com/c/803/f/413238/index.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("telecom", true)) {
                    map = new HashMap<>();
                    map.put("title", "Телеком");
                    map.put("url", "http://rss.feedsportal.com/c/803/f/413240/index.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("instal", true)) {
                    map = new HashMap<>();
                    map.put("title", "Интеграция");
                    map.put("url", "http://rss.feedsportal.com/c/803/f/413242/index.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("inet", true)) {
                    map = new HashMap<>();
                    map.put("title", "Интернет");
                    map.put("url", "http://rss.feedsportal.com/c/803/f/413243/index.rss");
                    category.add(map);
                    check_prefs = 1;
                }

                if (check_prefs == 0)
                    showError(getResources().getString(R.string.error_category));
                else {
                    dataType = "categorylist";
                    getData(dataType, URL);
                }
            }
            else if (newsTitle.equals("THG.RU")) {
                // Single-feed source: URL is set and downloaded directly.
                URL = "http://www.thg.ru/technews/news_rss.xml";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("Overclockers.ru")) {
                URL = "http://www.overclockers.ru/rss/all.rss";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("CHIP")) {
                URL = "http://www.ichip.ru/RSS";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("Droider.ru")) {
                URL = "http://droider.ru/feed/";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("MobileReview")) {
                URL = "http://mobile-review.com.feedsportal.com/c/33244/f/557683/index.rss";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("HabraHabr")) {
                // Three ranking feeds, each behind its own preference key and using the same
                // empty-list check as the other multi-feed sources.
                check_prefs = 0;

                category = new ArrayList<>();

                if (prefs.getBoolean("dayHB", true)) {
                    map = new HashMap<>();
                    map.put("title", "Лучшее за сутки");
                    map.put("url", "http://habrahabr.ru/rss/best/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("weekHB", true)) {
                    map = new HashMap<>();
                    map.put("title", "Лучшее за неделю");
                    map.put("url", "http://habrahabr.ru/rss/best/weekly/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (prefs.getBoolean("monthHB", true)) {
                    map = new HashMap<>();
                    map.put("title", "Лучшее за месяц");
                    map.put("url", "http://habrahabr.ru/rss/best/monthly/");
                    category.add(map);
                    check_prefs = 1;
                }

                if (check_prefs == 0)
                    showError(getResources().getString(R.string.error_category));
                else {
                    dataType = "categorylist";
                    getData(dataType, URL);
                }
            }
            else if (newsTitle.equals("4PDA")) {
                // Single-feed sources from here to the end share the same three steps: set URL,
                // mark "readerlist", fetch.
                URL = "http://4pda.ru/feed/";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("Galaxy-Droid")) {
                URL = "http://feeds.feedburner.com/Galaxy-droidru";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("AppleInsider")) {
                URL = "http://feeds.feedburner.com/appleinsider_ru";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("TechCrunch")) {
                URL = "http://feeds.feedburner.com/TechCrunch/";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("DigiTimes")) {
                URL = "http://www.digitimes.com/rss/daily.xml";
                dataType = "readerlist";
                getData(dataType, URL);
            }
            else if (newsTitle.equals("PhoneArena")) {
                URL = "http://www.phonearena.com/feed";
                dataType = "readerlist";
                getData(dataType, URL);
            }

            // A title that matches no branch returns the inflated layout without loading anything
            // and leaves dataType null.
            return rootView;
        }

        /**
         * Switches to the error layout, gives it the swipe gesture so a pull to refresh still
         * works there, then stops both the spinner and the progress bar so no loading state is
         * left behind.
         */
        public void showError(String ertext) {
            no_error_layout.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
            // getData passes the list's id in the same way, so each screen state hands the swipe
            // gesture to whichever view is visible.
            mSwipeRefreshLayout.setSwipeableChildren(R.id.error_layout);
            error.setText(ertext);
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            // With every category off no list was set up, so there is nothing to reload and the
            // error stays.
            if (dataType == null)
                mSwipeRefreshLayout.setRefreshing(false);
            else
                getData(dataType, URL);
        }

        /**
         * Cancels a running download once the views are gone, since its onPostExecute would
         * otherwise write into released views.
         */
        @Override
        public void onDestroyView(){
            super.onDestroyView();
            cancelGetData();
        }

        /**
         * Resets the screen to the list state with the progress bar visible, then branches on the
         * data kind. Every branch ends by calling setData, calling showError, or for the category
         * list hiding the progress bar itself.
         */
        public void getData(String dataType, String url) {
            error_layout.setVisibility(View.GONE);
            no_error_layout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setSwipeableChildren(R.id.list_news);

            // The network is checked before any task is created; without a connection the error
            // shows at once. A new task is made on every call because an AsyncTask can be executed
            // only once.
            if (dataType.equals("readerlist")) {
                ConnectionInfo ci = new ConnectionInfo(mActivity);
                if (ci.isConnected()) {
                    mDownloadXmlTask = new DownloadXmlTask();
                    mDownloadXmlTask.execute(url);
                } else {
                    showError(getResources().getString(R.string.error_connect));
                }
            }
            else if (dataType.equals("categorylist")) {
                // The adapter wraps the same category list used in the click handler, so a tap
                // position maps straight to its map.
                DataAdapter adapter = new DataAdapter(mActivity, category);
                lv.setAdapter(adapter);

                mSwipeRefreshLayout.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);

                // The tapped feed opens in a NewsFragment added over this one with addToBackStack,
                // so back pops it (onBackPressed sees a count above zero) and this list, still in
                // the container, shows again. add rather than replace keeps this fragment's view
                // alive underneath.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Fragment fragment = new NewsFragment();
                        Bundle args = new Bundle();
                        // Only the tapped row's url and the source title go to the new fragment;
                        // the category title itself is not passed.
                        args.putString(NewsFragment.ARG_NEWS_URL, category.get(position).get("url"));
                        args.putString(NewsFragment.ARG_NEWS_TITLE, newsTitle);
                        fragment.setArguments(args);
                        // A support fragment's getFragmentManager returns the activity's support
                        // manager that holds it, so selectItem's pop also clears this entry.
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager
                                .beginTransaction()
                                .addToBackStack(null)
                                .add(R.id.container, fragment)
                                .commit();
                    }
                });
            }
            else if (dataType.equals("videolist")) {
                DataAdapter adapter = new DataAdapter(getActivity(), video);
                lv.setAdapter(adapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                    }
                });
            }
            else if (dataType.equals("savelist")) {
                // Reads the table on the calling thread; the query returns every column of "save"
                // with the highest _id first.
                SQLiteOpenHelper databaseHelper = new DatabaseHelper(mActivity);
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                Cursor cursor = db.query("save",
                        null,
                        null, null, null, null,
                        "_id DESC");
                // An empty table shows the saved-news error; the cursor and database are still
                // closed below in both cases.
                if (cursor.getCount() == 0) {
                    showError(getResources().getString(R.string.error_saved_news));
                }
                else {
                    String id;
                    String title;
                    String description;
                    String time;
                    String link;

                    List<XmlParser.Items> items = new ArrayList<>();
                    try {
                        if (cursor != null) {
                            if (cursor.moveToFirst()){
                                do {
                                    // Columns are read by position: 0 is the id, 2 the title, 3
                                    // the description, 5 the time and 4 the link, while column 1
                                    // is not read. Reordering the table's columns would silently
                                    // shuffle these fields.
                                    id = cursor.getString(0);
                                    title = cursor.getString(2);
                                    description = cursor.getString(3);
                                    time = cursor.getString(5);
                                    link = cursor.getString(4);
                                    // Rows are wrapped in the same Items type the feed parser
                                    // produces, so setData and NewsAdapter treat saved and
                                    // downloaded news alike.
                                    items.add(new XmlParser.Items(id, title, description, time, link));
                                }while (cursor.moveToNext());
                            }
                        }
                    } catch (Exception e) {}

                    // Any exception while reading ends the loop, and the rows read up to that
                    // point are still shown.
                    setData(items);
                }
                // Closing afterwards is fine because the items hold the strings read from the
                // cursor, not the cursor itself.
                cursor.close();
                db.close();
            }
        }

        /**
         * Before the first download the field is null, so calling this does nothing; cancel(true)
         * may interrupt the worker thread.
         */
        public void cancelGetData() {
            if (mDownloadXmlTask != null) {
                mDownloadXmlTask.cancel(true);
            }
        }

        /**
         * A non-static inner class, so its callbacks reach the fragment's fields and methods
         * directly.
         */
        private class DownloadXmlTask extends AsyncTask<String, Void, List<XmlParser.Items>> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Network and parse errors are swallowed here, and null then stands for failure in
             * onPostExecute.
             */
            @Override
            protected List<XmlParser.Items> doInBackground(String... urls) {
                List<XmlParser.Items> output = null;

                try {
                    output = loadXmlFromNetwork(urls[0]);
                } catch (IOException | XmlPullParserException e) {
                }
                return output;
            }

            @Override
            protected void onPostExecute(List<XmlParser.Items> output) {
                // Guards against a result arriving after the fragment was detached, when
                // getResources and the views are no longer usable.
                if (isAdded()) {
                    // An empty feed is treated the same as a failed one and shows the load error.
                    if (output != null && output.size() != 0) {
                        setData(output);
                    }
                    else {
                        showError(getResources().getString(R.string.error_load));
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }

        /**
         * Binds the items, wires the tap (and for saved news the long press), then clears both
         * loading indicators. output is final because the long-press listener reads it later.
         */
        private void setData(final List<XmlParser.Items> output) {
            NewsAdapter adapter = new NewsAdapter(mActivity, output);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // DetailsActivity gets the source title, the feed address and the tapped row's
                    // index rather than the item itself; for saved news URL is null and the extra
                    // "type" is "save".
                    Intent i = new Intent(mActivity, DetailsActivity.class);
                    i.putExtra("title", newsTitle);
                    if (dataType.equals("savelist")) i.putExtra("type", "save");
                    i.putExtra("url", URL);
                    i.putExtra("position", position);
                    startActivity(i);
                }
            });

            // Only saved news can be deleted; for feeds, long presses keep the list view's default
            // handling.
            if (dataType.equals("savelist")) {
                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // The position indexes output directly because the NewsAdapter above was
                        // built on this same list.
                        XmlParser.Items it = output.get(position);
                        // Stored in a field rather than a local so the dialog's button listener
                        // can read it; only the most recent long press is kept.
                        deleteId = it.id;
                        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                        ad.setTitle(getResources().getString(R.string.app_name));
                        ad.setMessage(getResources().getString(R.string.delete));
                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons.
                        ad.setCancelable(false);
                        ad.setPositiveButton(getResources().getString(R.string.prefs_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                SQLiteOpenHelper databaseHelper = new DatabaseHelper(getActivity());
                                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                                // With no wildcard in the id, LIKE matches the row whose _id text
                                // equals deleteId, for example "42" matches only row 42.
                                db.delete("save", "_id LIKE ?", new String[]{deleteId});
                                db.close();
                                Toast.makeText(getActivity(), getResources().getString(R.string.deleting), Toast.LENGTH_SHORT).show();
                                // Reloads from the table so the list reflects the deletion;
                                // removing the last row leads to the saved-news error.
                                getData(dataType, URL);
                            }
                        });
                        ad.setNegativeButton(getResources().getString(R.string.prefs_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {

                            }
                        });
                        ad.show();
                        // Consumes the long press, so the list view delivers no normal click when
                        // the finger is released.
                        return true;
                    }
                });
            }

            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
        }

        /**
         * The stream is closed in finally even when parsing throws, and both exception types pass
         * up to doInBackground.
         */
        private List<XmlParser.Items> loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException {
            InputStream stream = null;
            XmlParser xmlParser = new XmlParser();
            List<XmlParser.Items> items = null;

            try {
                stream = downloadUrl(urlString);
                items = xmlParser.parseItems(stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }

            return items;
        }

        /**
         * Allows 15 s to connect and 10 s between reads. HttpURLConnection's getInputStream throws
         * an IOException on an HTTP error status, so a bad response ends up as the load error like
         * any network failure.
         */
        private InputStream downloadUrl(String urlString) throws IOException {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            return conn.getInputStream();
        }
    }

    /**
     * Shows one feed whose address comes from its arguments; it follows the same pattern as
     * CategoryFragment's single-feed path, but has no categories, no saved news and no delete.
     */
    public static class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
        public static final String ARG_NEWS_URL = "url";
        public static final String ARG_NEWS_TITLE = "news_title";
        Activity mActivity;
        private DownloadXmlTask mDownloadXmlTask;
        private ProgressBar mProgressBar;
        private ListView lv;
        private View rootView;
        private ScrollView error_layout;
        private FrameLayout no_error_layout;
        private TextView error;

        String URL;
        String newsTitle;

        private MultiSwipeRefreshLayout mSwipeRefreshLayout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mActivity = getActivity();
            rootView = inflater.inflate(R.layout.home_fragment, container, false);

            mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary);
            error_layout = rootView.findViewById(R.id.error_layout);
            no_error_layout = rootView.findViewById(R.id.no_error_layout);
            error = rootView.findViewById(R.id.news_error);
            lv = rootView.findViewById(R.id.list_news);

            mProgressBar = rootView.findViewById(R.id.progressBar1);

            // Both arguments are set by the category list's item click; URL is reused for every
            // refresh and for the details intent.
            URL = getArguments().getString(ARG_NEWS_URL);
            newsTitle = getArguments().getString(ARG_NEWS_TITLE);

            // Starts loading while the view is still being built; the task reports back through
            // setData or showError.
            getData(URL);

            return rootView;
        }

        @Override
        public void onDestroyView(){
            super.onDestroyView();
            // As in CategoryFragment: stops a pending download before its callback can touch
            // released views.
            cancelGetData();
        }

        /**
         * Unlike CategoryFragment, the text is set last; the order of these steps has no visible
         * effect.
         */
        public void showError(String ertext) {
            no_error_layout.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setSwipeableChildren(R.id.error_layout);
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
            error.setText(ertext);
        }

        @Override
        public void onRefresh() {
            // There is always a URL here, so a refresh simply fetches the same feed again.
            getData(URL);
        }

        public void getData(String url) {
            error_layout.setVisibility(View.GONE);
            no_error_layout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setSwipeableChildren(R.id.list_news);

            // The connection check happens on every load, including refreshes, so losing the
            // network mid-session shows the connect error.
            ConnectionInfo ci = new ConnectionInfo(mActivity);
            if (ci.isConnected()) {
                mDownloadXmlTask = new DownloadXmlTask();
                mDownloadXmlTask.execute(url);
            }
            else {
                showError(getResources().getString(R.string.error_connect));
            }
        }

        public void cancelGetData() {
            if (mDownloadXmlTask != null) {
                mDownloadXmlTask.cancel(true);
            }
        }

        private class DownloadXmlTask extends AsyncTask<String, Void, List<XmlParser.Items>> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<XmlParser.Items> doInBackground(String... urls) {
                List<XmlParser.Items> output = null;

                try {
                    output = loadXmlFromNetwork(urls[0]);
                } catch (IOException | XmlPullParserException e) {
                }
                return output;
            }

            @Override
            protected void onPostExecute(List<XmlParser.Items> output) {
                // The same detached-fragment guard and the same empty-equals-failure rule as in
                // CategoryFragment.
                if (isAdded()) {
                    if (output != null && output.size() != 0) {
                        setData(output);
                    }
                    else {
                        showError(getResources().getString(R.string.error_load));
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }

        /**
         * Binds the items and the tap handler; rows here can be opened but never deleted.
         */
        private void setData(List<XmlParser.Items> output) {
            NewsAdapter adapter = new NewsAdapter(mActivity, output);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                   @Override
                                   public void onItemClick(AdapterView<?> parent, View view,
                                                           int position, long id) {
                                       Intent i = new Intent(mActivity, DetailsActivity.class);
                                       i.putExtra("title", newsTitle);
                                       // The feed address and row index let DetailsActivity find
                                       // the tapped item in the same feed.
                                       i.putExtra("url", URL);
                                       i.putExtra("position", position);
                                       startActivity(i);
                                   }
                               }
            );

            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
        }

        private List<XmlParser.Items> loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException {
            InputStream stream = null;
            XmlParser xmlParser = new XmlParser();
            List<XmlParser.Items> items = null;

            try {
                stream = downloadUrl(urlString);
                items = xmlParser.parseItems(stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }

            return items;
        }

        private InputStream downloadUrl(String urlString) throws IOException {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            return conn.getInputStream();
        }
    }

    /**
     * Called by showDialog with the two ids used in onCreate; the activity keeps the dialog
     * returned for an id and reuses it on later showDialog calls. Any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch(id) {
            case AppConstants.REVIEW_DIALOG:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getString(R.string.review_dialog));
                // Not cancelable, so the user must pick one of the two buttons, and each of them
                // writes the flag.
                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // "Yes" clears isShowDialog, so later counts above 5 no longer
                                // bring the dialog back, although a count of exactly 5 still does.
                                // It then opens the app's store page.
                                mPreferences.putBooleanValuePrefs("isShowDialog", false);
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=ru.eldedor.itnewsreader"));
                                // With no app able to open the address, a toast appears instead of
                                // a crash.
                                try {
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(mContext, getResources().getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                builder.setNegativeButton(getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // "No" sets the flag, so a count above 5 can still raise the
                                // dialog.
                                mPreferences.putBooleanValuePrefs("isShowDialog", true);
                            }
                        });

                dialog = builder.create();
                break;
            // The purchase dialog writes no flag; it returns purely through the seven-start
            // counter.
            case AppConstants.BUY_DIALOG:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getString(R.string.buy_dialog));
                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.dialog_buy_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                // Opens the store page of a separate package, with the same toast
                                // fallback when no app can handle it.
                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=ru.eldedor.itnewsreaderpro"));
                                try {
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(mContext, getResources().getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                builder.setNegativeButton(getString(R.string.dialog_buy_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                dialog = builder.create();
                break;
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the tracker sees each visible span of this screen.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
