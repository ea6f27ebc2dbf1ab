/*
 * Reads and writes the countries cache table, which maps an integer hash to a country string. save
 * upserts one row, clear empties the table, and loadAll reads every row into a SparseArray keyed
 * by hash. All three use the connection shared through CacheDatabase.
 */
package app.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

public class CountriesStore extends CacheDatabase {

    public static ContentValues toContentValues(int hash, String country) {
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("country", country);
        return values;
    }

    public static CountryRecord fromCursor(Cursor c) { return new CountryRecord(
            c.getInt(c.getColumnIndex("hash")),
            c.getString(c.getColumnIndex("country"))
    ); }


    public static void save(Context context, int hash, String country) {
        // Try update first
        ContentValues cv = toContentValues(hash, country);
        // update returns the number of rows it changed. Zero means no row has this hash yet, so
        // the row is inserted instead. Because hash is the primary key, the table holds at most
        // one country per hash.
        if (getDatabase(context).update("countries", cv, "hash=?", new String[]{String.valueOf(hash)}) == 0) {
            getDatabase(context).insertWithOnConflict("countries", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }


    public static void clear(Context context) {
        getDatabase(context).delete("countries", null, null);
        Log.d("LEVLOG", "CountriesORM: Ratings deleted");
    }


    public static SparseArray<String> loadAll(Context context) {
        Log.d("LEVLOG", "CountriesORM: Loading countries...");

        Cursor c = getDatabase(context).rawQuery("SELECT * FROM countries", null);
        SparseArray<String> countries = new SparseArray<>();
        // An empty table skips the loop and returns an empty array.
        if (c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                CountryRecord item = fromCursor(c);
                countries.put(item.hash, item.country);
            }
        }
        c.close();

        Log.d("LEVLOG", String.format("CountriesORM: Countries loaded: %s items", countries.size()));

        return countries;
    }

}
