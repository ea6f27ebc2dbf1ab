package app.util;

import android.database.Cursor;

import b.d.b_2;

public class ColumnIndexCache {
    
    public b_2<String, Integer> cache = new b_2<>();


    public int getColumnIndex(Cursor cursor, String columnName) {
        if (!cache.containsKey(columnName)) {
            cache.put(columnName, cursor.getColumnIndex(columnName));
        }
        return cache.get(columnName);
    }
    
}
