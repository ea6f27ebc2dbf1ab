/*
 * Keeps one writable SQLite connection in a static field, opened on first request and then shared
 * by every store that extends this class.
 */
package app.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CacheDatabase {

    public static SQLiteDatabase database = null;


    public static SQLiteDatabase getDatabase(Context context) {
        if (database == null) database = new CacheDbHelper(context).getWritableDatabase();
        return database;
    }

}
