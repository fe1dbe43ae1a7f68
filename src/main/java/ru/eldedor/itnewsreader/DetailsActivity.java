/*
 * Shows news items as swipeable pages, one WebView per item. The items come either from the save
 * table, when the intent extra type is "save", or from a feed URL that DownloadXmlTask downloads
 * in the background and XmlParser parses. getData picks the source; both paths end in setData,
 * which builds the pager, or in showError, which swaps in the error layout. Pull-to-refresh runs
 * getData again. The fields saveTitle, saveContent, saveTime and saveLink follow the item at
 * currentPosition and feed the save and share menu actions and each page's read button.
 */
package ru.eldedor.itnewsreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import ru.eldedor.itnewsreader.swiperefreshmultipleviews.MultiSwipeRefreshLayout;

public class DetailsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    private Toolbar mToolbar;
    private DownloadXmlTask mDownloadXmlTask;
    private MultiSwipeRefreshLayout mSwipeRefreshLayout;
    private Context mContext;

    private ViewPagerAdapter adapter;
    private ScrollView error_layout;
    private RelativeLayout no_error_layout;
    private TextView error;
    private ViewPager viewPager;
    
    private SharedPreferences prefs;

    /**
     * The save fields stay null until a page has been built; the save action checks saveTitle for
     * this.
     */
    private String title, saveTitle, saveLink, saveContent, saveTime, description, time, type, newsTitle;
    private String URL;
    private String content;
    
    private String appKey = "YOUR_APPODEAL_APP_KEY";
   
    /**
     * Index of the page shown; it starts from the intent extra "position" (default 0) and is
     * updated on each page change.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_main);
        
        //Контекст для подключения к базе данных
        mContext = getApplicationContext();
        
        //Добавляем рекламу
        Appodeal.setBannerViewId(R.id.appodealBannerView);
		Appodeal.initialize(this, appKey);
        
        newsTitle = getIntent().getStringExtra(AppConstants.KEY_TITLE);
        type = getIntent().getStringExtra("type");

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(newsTitle);
        
        // Empty strings replace null here so that the later type.equals and newsTitle.equals calls
        // cannot throw; setTitle above has already run with the raw value.
        if (type == null)
            type = "";
        if (newsTitle == null)
            newsTitle = "";
        
        // URL may be null; only the network branch of getData uses it.
        URL = this.getIntent().getStringExtra(AppConstants.KEY_URL);
        currentPosition = this.getIntent().getIntExtra("position", 0);

        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary);

        error_layout = findViewById(R.id.error_layout);
        no_error_layout = findViewById(R.id.no_error_layout);
        error = findViewById(R.id.news_error);
        viewPager = findViewById(R.id.pager);
        
        getData(URL);
    }

    @Override
    public void onResume(){
        super.onResume();
        Appodeal.show(this, Appodeal.BANNER_VIEW);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate(R.menu.details, menu);
       return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //отменяем все потоки
        cancelGetData();
    }

    /**
     * Hides the pager and shows the message, and points the swipe layout at the error view so
     * pull-to-refresh still works from the error screen.
     */
    public void showError(String ertext){
        no_error_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.VISIBLE);
        // Stops the refresh spinner, since no setData call will follow.
        mSwipeRefreshLayout.setSwipeableChildren(R.id.error_layout);
        mSwipeRefreshLayout.setRefreshing(false);
        error.setText(ertext);
    }

    @Override
    public void onRefresh() {
        // Refreshes from the same source as the first load: the save table is read again in saved
        // mode, otherwise the feed is downloaded again.
        getData(URL);
    }

    /**
     * The saved branch runs synchronously on the UI thread; the network branch returns at once and
     * finishes in DownloadXmlTask.onPostExecute.
     */
    public void getData(String url){
        // Resets to the content layout first, so a reload after an error shows the pager again
        // unless it fails once more.
        error_layout.setVisibility(View.GONE);
        no_error_layout.setVisibility(View.VISIBLE);
        if (type.equals("save")){
            DatabaseHelper db_helper = new DatabaseHelper(mContext);
            SQLiteDatabase db = db_helper.getWritableDatabase();
            // Newest saved items first, since _id grows with each insert.
            Cursor cursor = db.query("save", null, null, null, null, null, "_id DESC");
            if (cursor.getCount() == 0){
                showError(getResources().getString(R.string.error_saved_news));
            } else {
                List<XmlParser.Items> results = new ArrayList<>();
                XmlParser.Items item;
                if(cursor != null) {
                    // An exception while reading ends the loop; the rows read before it are still
                    // passed to setData.
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                // Indexes follow the column order of the save table; the idt
                                // column is passed as the item id.
                                String id = cursor.getString(0);
                                String title = cursor.getString(2);
                                String description = cursor.getString(3);
                                String time = cursor.getString(5);
                                String link = cursor.getString(4);
                                item = new XmlParser.Items(id,title, description, time, link);
                                results.add(item);
                            } while (cursor.moveToNext());
                        }
                    }
                    catch (Exception e){

                    }
                }
                setData(results);
            }
            // Cursor and database are closed on both the empty and the non-empty path.
            cursor.close();
            db.close();
        } else {
            ConnectionInfo ci = new ConnectionInfo(mContext);
            if (ci.isConnected()){
                mDownloadXmlTask = new DownloadXmlTask();
                // An AsyncTask instance can run only once, so each load creates a new one; the
                // field keeps the latest for cancelGetData.
                mDownloadXmlTask.execute(url);
            } else {
                showError(getResources().getString(R.string.error_connect));
            }
        }
    }

    public void cancelGetData(){
        if (mDownloadXmlTask != null)
            mDownloadXmlTask.cancel(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Получить EasyTracker на основе контекста.
        // Вызвать этот метод перед методом activityStart.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Остановить Analytics активности.
        // Вызвать этот метод после всех обращений к Google Analytics.
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            
            case R.id.action_save:
            
            // A null saveTitle means no page has been built yet, for example after a failed load,
            // so only an error toast is shown.
            if (saveTitle != null){
                DatabaseHelper db_helper = new DatabaseHelper(mContext);
                SQLiteDatabase db = db_helper.getWritableDatabase();

                //проверяем, есть ли уже такой новости в базе
                Cursor cursor = db.query("save", null, "title LIKE ?", new String[]{saveTitle}, null, null, null);
                // A row whose title matches saveTitle counts as already saved, so the same item is
                // not stored twice.
                if(cursor.getCount() == 0){
                    ContentValues valuesSave = new ContentValues();
                    try {
                        // The idt column stores the source name from the title extra, not an item
                        // id.
                        valuesSave.put("idt", newsTitle);
                        valuesSave.put("title", saveTitle);
                        valuesSave.put("description", saveContent);
                        valuesSave.put("link", saveLink);
                        valuesSave.put("time", saveTime);
                        db.insert("save", "", valuesSave);

                        cursor.close();
                        db.close();
                
                        Toast.makeText(mContext, R.string.toast_saved, Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e){

                    }
                } else {
                    cursor.close();
                    db.close();
            
                   Toast.makeText(mContext, R.string.toast_alredy_saved, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
            }
                return true;
            
            case R.id.action_share:
                i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/html");
                // Shares the link of the item at currentPosition; it is null if no page has been
                // built.
                i.putExtra(android.content.Intent.EXTRA_TEXT, saveLink);
                startActivity(Intent.createChooser(i, getResources().getString(R.string.action_share)));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setData(List<XmlParser.Items> output){
        // Each load builds a new adapter over the new list, replacing the previous pages.
        viewPager = findViewById(R.id.pager);
        adapter = new ViewPagerAdapter(DetailsActivity.this, output);
        viewPager.setAdapter(adapter);
        // onPageSelected is not called for this first item, so the save fields for it are set in
        // instantiateItem instead.
        viewPager.setCurrentItem(currentPosition, true);
        // Keeps one page on each side of the visible one, so instantiateItem runs for up to three
        // positions.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
                @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                saveTitle = output.get(position).title;
                saveContent = output.get(position).description;
                saveTime = output.get(position).time;
                saveLink = output.get(position).link;
            }
        });
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds pages from the list; data and dataSave refer to the same list.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private Activity mActivity;
        private List<XmlParser.Items> data;
        private List<XmlParser.Items> dataSave;
        private LayoutInflater inflater=null;
        private XmlParser.Items it, itSave;

        public ViewPagerAdapter(Activity a, List<XmlParser.Items> d) {
            mActivity = a;
            data=d;
            dataSave=d;
            inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.details_item, container, false);

            final TextView read = itemView.findViewById(R.id.read_news);
            WebView content_view = itemView.findViewById(R.id.content_view);
            content_view.setFocusableInTouchMode(false);
            content_view.setFocusable(false);
            
            // The font size preference is stored as a string; a non-numeric value makes parseFloat
            // throw NumberFormatException.
            prefs = PreferenceManager.getDefaultSharedPreferences(DetailsActivity.this);
            float fSize = Float.parseFloat(prefs.getString("size", "16"));
            // Values outside 10 to 32 fall back to 16 with a toast; for example "40" gives 16,
            // while "12" stays 12.
            if (fSize > 32 || fSize < 10) {
                fSize = 16;

                /*
             	*  Вывод тоста с информацией
             	*/
             	Toast.makeText(DetailsActivity.this, R.string.toast_font, Toast.LENGTH_LONG).show();
            }
            read.setTextSize(fSize);
            
            // Keeps the screen on for as long as this activity's window is shown; adding the flag
            // again on each page has no further effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
            it = data.get(position);
            // Neighbouring pages are built too, so the save fields are read from currentPosition
            // rather than from position; otherwise they would point to whichever neighbour was
            // built last.
            itSave = dataSave.get(currentPosition);
            saveTitle = itSave.title;
            saveContent = itSave.description;
            saveTime = itSave.time;
            saveLink = itSave.link;
            
            title = it.title;
            description = it.description;
            time = it.time;

            // The date string loses its first 5 characters and its last 7 (for the listed sources)
            // or last 9 characters; a string shorter than 12 or 14 characters throws
            // StringIndexOutOfBoundsException.
            if (time == null)
                time = "";
            else if (newsTitle.equals(AppConstants.KEY_CNEWS) || newsTitle.equals(AppConstants.KEY_THG)
                    || newsTitle.equals(AppConstants.KEY_MBR) || newsTitle.equals(AppConstants.KEY_HABR)
                    || newsTitle.equals(AppConstants.KEY_DIGIT))
                time = time.substring(5, time.length()-7);
            else
                time = time.substring(5, time.length()-9);

            // Title and time are HTML-escaped, while description is inserted as raw HTML, so
            // markup in the feed is rendered.
            content = "<html><body><div style=text-align:center;><b>"+TextUtils.htmlEncode(title)+"</b></div><br>"+
                    "<div style=text-align:justify;>"+
                    description+"</div><br><div style=text-align:right;>"+TextUtils.htmlEncode(time)+"</div></body></html>";
			
            // The WebView takes an int size, so a fractional preference such as 16.5 becomes 16.
            content_view.getSettings().setDefaultFontSize((int)fSize);
            // On newer API levels the charset goes in the MIME type; older ones get an XML
            // declaration prefix and "UTF-8" as the encoding argument.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
                content_view.loadData(content, "text/html; charset=UTF-8", null);
            } else {
                String data = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
                content_view.loadData(data+content, "text/html", "UTF-8");
            }

            read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // saveLink is read when the button is clicked, so it opens the page at
                    // currentPosition, not necessarily the item this view was built for.
                    i.setData(Uri.parse(saveLink));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // Shown when no installed app can handle the view intent.
                        Toast.makeText(mActivity, getResources().getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The view itself is returned as the page key, which matches the identity check in
            // isViewFromObject.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * doInBackground runs off the UI thread and turns any parse or network error into null;
     * onPostExecute runs on the UI thread and shows the load error for a null or empty list.
     */
    private class DownloadXmlTask extends AsyncTask<String, Void, List<XmlParser.Items>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<XmlParser.Items> doInBackground(String... urls) {
            try {
                return loadXmlFromNetwork(urls[0]);
            } catch (XmlPullParserException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<XmlParser.Items> output) {
            if (output == null || output.size() == 0){
                showError(getResources().getString(R.string.error_load));

            } else {
                setData(output);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * The stream is closed in finally even when parsing throws; the exception then reaches
     * doInBackground.
     */
    private List<XmlParser.Items> loadXmlFromNetwork(String urlString) throws IOException,XmlPullParserException {
        InputStream stream = null;
        XmlParser xmlParser = new XmlParser();
        List<XmlParser.Items> output = null;

        try {
            stream = downloadUrl(urlString);
            output = xmlParser.parseItems(stream);
        } finally {
            if (stream != null)
                stream.close();
        }
        return output;
    }

    private InputStream downloadUrl(String urlString) throws IOException {
        java.net.URL url = new java.net.URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // A read stall over 10 seconds or a connect over 15 seconds raises an IOException, which
        // ends as the load error message.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        return conn.getInputStream();
    }
}
