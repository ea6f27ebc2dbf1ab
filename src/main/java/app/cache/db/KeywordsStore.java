/*
 * Reads and writes the keywords cache table, which maps an integer hash to a keywords string. save
 * upserts one row, clear deletes every row, and loadAll reads the whole table into a SparseArray
 * keyed by hash. All three use the connection shared through CacheDatabase.
 */
package app.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

public class KeywordsStore extends CacheDatabase {

    public static ContentValues toContentValues(int hash, String keywords) {
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("keywords", keywords);
        return values;
    }

    public static KeywordRecord fromCursor(Cursor c) { return new KeywordRecord(
            c.getInt(c.getColumnIndex("hash")),
            c.getString(c.getColumnIndex("keywords"))
    ); }


    public static void save(Context context, int hash, String keywords) {
        // Try update first
        ContentValues cv = toContentValues(hash, keywords);
        // Zero rows updated means the hash is not stored yet, so the row is inserted instead.
        // Because hash is the primary key, each hash keeps a single keywords value.
        if (getDatabase(context).update("keywords", cv, "hash=?", new String[]{String.valueOf(hash)}) == 0) {
            getDatabase(context).insertWithOnConflict("keywords", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }


    public static void clear(Context context) {
        getDatabase(context).delete("keywords", null, null);
        Log.d("LEVLOG", "KeywordsORM: Keywords deleted");
    }


    public static SparseArray<String> loadAll(Context context) {
        Log.d("LEVLOG", "KeywordsORM: Loading keywords...");

        Cursor c = getDatabase(context).rawQuery("SELECT * FROM keywords", null);
        SparseArray<String> keywords = new SparseArray<>();
        // With no rows the loop is skipped and an empty array is returned.
        if (c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                KeywordRecord item = fromCursor(c);
                keywords.put(item.hash, item.keywords);
            }
        }
        c.close();

        Log.d("LEVLOG", String.format("KeywordsORM: Keywords loaded: %s items", keywords.size()));

        return keywords;
    }

}
