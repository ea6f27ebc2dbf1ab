/*
 * Caches Cursor.getColumnIndex results by name, including -1 for absent columns. Cached indices
 * are never rechecked, so they hold only for cursors sharing one column layout.
 */
package app.util;

import android.database.Cursor;

import androidx.collection.ArrayMap;

public class ColumnIndexCache {
    
    public ArrayMap<String, Integer> cache = new ArrayMap<>();


    public int getColumnIndex(Cursor cursor, String columnName) {
        if (!cache.containsKey(columnName)) {
            cache.put(columnName, cursor.getColumnIndex(columnName));
        }
        return cache.get(columnName);
    }
    
}
