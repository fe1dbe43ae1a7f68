/*
 * Fixed string and number constants shared across the app: the preferences file name and its keys,
 * feed and intent keys, news source names, and dialog ids. The only mutable member is the static
 * BACK_PRESSED, which any class can write.
 */
package ru.eldedor.itnewsreader;

public final class AppConstants {
   // URL ссылки чтобы оценить приложение
    public static final String REVIEW_URL = "https://play.google.com/store/apps/details?id=ru.eldedor.itnewsreader"; 
	// URL ссылки чтобы приобрести приложение
    public static final String APP_PRO_URL = "https://play.google.com/store/apps/details?id=ru.eldedor.itnewsreaderpro"; 
	
    /**
     * Name of the SharedPreferences file that AppPreferences opens in private mode.
     */
    public static final String APP_PREFERENCES = "app_preferences";
    /**
     * Key names inside that preferences file; reading a missing key gives the AppPreferences
     * default (0, empty string or true).
     */
    public static final String APP_PREFERENCES_START_APP = "startApp";
    public static final String APP_PREFERENCES_START_APP_FOR_BUY = "startAppForBuy";
    public static final String APP_PREFERENCES_SHOW_DIALOG = "isShowDialog";
    
    /**
     * Key strings used as XML tag names and intent extra names; DetailsActivity reads the source
     * name from the KEY_TITLE extra and the feed address from the KEY_URL extra.
     */
    public static final String KEY_ROOT = "rss";
    public static final String KEY_CATEGORYLIST = "categorylist";
    public static final String KEY_READERLIST = "readerlist";
    public static final String KEY_VIDEOLIST = "videolist";
    public static final String KEY_SAVELIST = "savelist";
    public static final String KEY_ITEM = "item";
    public static final String KEY_PREVIEW = "sqDefault";
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_LINK = "link";
    public static final String KEY_TIME = "pubDate";
    public static final String KEY_ID = "id";

    /**
     * Source display names that DetailsActivity compares with the title extra, so a change here
     * also changes which sources get the shorter date trimming there.
     */
    public static final String KEY_4PDA = "4PDA";
    public static final String KEY_IXBT = "iXBT";
    public static final String KEY_APPIN = "AppleInsider";
    public static final String KEY_3DN = "3DNews";
    public static final String KEY_CNEWS = "C-NEWS";
    public static final String KEY_MAIL = "Hi-Tech@Mail.ru";
    public static final String KEY_TCHC = "TechCrunch";
    public static final String KEY_THG = "THG.RU";
    public static final String KEY_PHOA = "PhoneArena";
    public static final String KEY_YOUT = "YouTube";
    public static final String KEY_MBR = "MobileReview";
    public static final String KEY_HABR = "HabraHabr";
    public static final String KEY_CHIP = "CHIP";
    public static final String KEY_OVER = "Overclockers.ru";
    public static final String KEY_DROI = "Droider.ru";
    /**
     * Russian label meaning saved news.
     */
    public static final String KEY_SAVE = "Сохраненные новости";
    public static final String KEY_GLDR = "Galaxy-Droid";
    public static final String KEY_DIGIT = "DigiTimes";
    
    /**
     * Not final, so this is one value shared by the whole process; it starts at 0 until some code
     * assigns it.
     */
    public static long BACK_PRESSED;
    
    /**
     * Dialog ids; the two values must stay distinct so code can tell the dialogs apart.
     */
    public static final int REVIEW_DIALOG = 1;
    public static final int BUY_DIALOG = 2;
}
