/*
 * Caches ratings as small integers keyed by hash in the ratings table. save upserts one row, clear
 * deletes every row, and loadAll returns all rows in a SparseArray of Short. All three go through
 * the connection shared by CacheDatabase.
 */
package app.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

public class RatingsStore extends CacheDatabase {

    public static ContentValues toContentValues(int hash, Short rating) {
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("rating", rating);
        return values;
    }

    /**
     * getShort returns a primitive, which is boxed into the record's Short field.
     */
    public static RatingRecord fromCursor(Cursor c) { return new RatingRecord(
            c.getInt(c.getColumnIndex("hash")),
            c.getShort(c.getColumnIndex("rating"))
    ); }


    public static void save(Context context, int hash, Short rating) {
        // Try update first
        ContentValues cv = toContentValues(hash, rating);
        // Zero rows updated means the hash is new, so the row is inserted instead. Because hash is
        // the primary key, there is one rating per hash.
        if (getDatabase(context).update("ratings", cv, "hash=?", new String[]{String.valueOf(hash)}) == 0) {
            getDatabase(context).insertWithOnConflict("ratings", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }


    public static void clear(Context context) {
        getDatabase(context).delete("ratings", null, null);
        Log.d("LEVLOG", "RatingsORM: Ratings deleted");
    }


    public static SparseArray<Short> loadAll(Context context) {
        Log.d("LEVLOG", "RatingsORM: Loading ratings...");

        Cursor c = getDatabase(context).rawQuery("SELECT * FROM ratings", null);
        SparseArray<Short> ratings = new SparseArray<>();
        // With no rows the loop is skipped and the array comes back empty.
        if (c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                RatingRecord item = fromCursor(c);
                ratings.put(item.hash, item.rating);
            }
        }
        c.close();

        Log.d("LEVLOG", String.format("RatingsORM: Ratings loaded: %s items", ratings.size()));

        return ratings;
    }

}
