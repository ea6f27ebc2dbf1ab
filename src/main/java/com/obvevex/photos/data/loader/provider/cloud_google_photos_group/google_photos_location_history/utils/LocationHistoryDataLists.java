/*
 * Serializable holder of two parallel lists, timestamps in milliseconds and location strings,
 * where the same index in both lists forms one pair. A flag records whether the lists came from a
 * cache. getPairAsString turns one index into a readable "date time --> location" line, using the
 * application instance for date formatting.
 */
package com.obvevex.photos.data.loader.provider.cloud_google_photos_group.google_photos_location_history.utils;

import com.obvevex.photos.MyApplication;

import app.util.CalendarUtils;
import app.util.DateFormatter;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationHistoryDataLists implements Serializable {

    /**
     * Fixed serialVersionUID keeps previously serialized copies readable after compatible changes
     * to the class.
     */
    public static final long serialVersionUID = 6529685098267757691L;

    public ArrayList<Long> timestampSortedList;
    public ArrayList<String> locationSortedList;

    public boolean fromCache;

    public LocationHistoryDataLists() {

    }

    public LocationHistoryDataLists(ArrayList<Long> timestampSortedList, ArrayList<String> locationSortedList, boolean fromCache) {
        this.timestampSortedList = timestampSortedList;
        this.locationSortedList = locationSortedList;
        this.fromCache = fromCache;
    }

    /**
     * Any failure, such as an index outside either list or a null list, is returned as the
     * exception's text instead of being thrown, so callers always get a string.
     */
    public String getPairAsString(int index) {
        try {
            return String.format("%s --> %s",
                    DateFormatter.formatDateTime(MyApplication.getInstance(), CalendarUtils.fromMillis(timestampSortedList.get(index)), false),
                    locationSortedList.get(index));
        } catch (Exception e) {
            return e.toString();
        }
    }


}
