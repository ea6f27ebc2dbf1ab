/*
 * Defines a cache schema of three tables, each keyed by an integer hash. SQLiteOpenHelper runs
 * onCreate when the file is new and onUpgrade when DB_VERSION is above the stored version.
 */
package app.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CacheDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Cache.db";
    public static final int DB_VERSION = 4;


    public CacheDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("LEVLOG", String.format("Creating database [%s] v.%s...", DATABASE_NAME, DB_VERSION));

        try {
            // Each CREATE has its own try, so a table that already exists does not stop the
            // remaining tables from being created.
            db.execSQL("CREATE TABLE ratings (hash INTEGER PRIMARY KEY, rating INTEGER)");
        } catch (Exception ex) { ex.printStackTrace(); }

        try {
            db.execSQL("CREATE TABLE countries (hash INTEGER PRIMARY KEY, country TEXT)");
        } catch (Exception ex) { ex.printStackTrace(); }

        try {
            db.execSQL("CREATE TABLE keywords (hash INTEGER PRIMARY KEY, keywords TEXT)");
        } catch (Exception ex) { ex.printStackTrace(); }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("LEVLOG", String.format("Upgrading database [%s] v.%s to v.%s...", DATABASE_NAME, oldVersion, newVersion));
        // An upgrade only adds tables that are missing. For tables that already exist, CREATE
        // throws and the exception is caught, so their rows and columns stay unchanged.
        onCreate(db);
    }

}
