/*
 * Opens the app's SQLite database, which holds one table, save, where saved news items are stored.
 */
package ru.eldedor.itnewsreader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

    /**
     * The absolute directory plus DATABASE_NAME is passed as the database name, so the file path
     * is fixed rather than taken from the context.
     */
    private static String DB_PATH = "/data/data/ru.eldedor.itnewsreader/databases/";
    public static final String DATABASE_NAME = "all_db";

    public DatabaseHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade.
        super(context, DB_PATH+DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // DetailsActivity reads rows by column index (_id 0, idt 1, title 2, description 3, link
        // 4, time 5), so reordering or inserting columns breaks that reading.
        String sql_save = "CREATE TABLE IF NOT EXISTS save "+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "idt TEXT," +
                "title TEXT," +
                "description TEXT," +
                "link TEXT," +
                "time TEXT " +
                ")";
        db.execSQL(sql_save);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every saved item is lost before the table is created
        // again.
        db.execSQL("DROP TABLE IF EXISTS save");
        onCreate(db);
    }
}
