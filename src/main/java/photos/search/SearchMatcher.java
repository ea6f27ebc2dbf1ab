/*
 * Decides whether a media item matches a free-text search using case-insensitive substring checks
 * over the name, country, folder, formatted date taken and keywords, returning at the first hit.
 * Any exception during the checks is printed and counts as no match. The hint shown to the user
 * lists more fields when the local data provider is active.
 */
package photos.search;

import android.content.Context;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.util.DateFormatter;

import java.util.Calendar;

public class SearchMatcher {
    public static Boolean matchesSearch(Context c, MediaItem item, String searchTerm) {
        try {
        // Lowercased once so every lowercased field compares against the same term; a null term
        // throws and ends in false.
        searchTerm = searchTerm.toLowerCase();
        if (item.getName().toLowerCase().contains(searchTerm)) {
            return true;
        }
        String countryName = item.getCountryName();
        // Country is the only field checked for null; a null name, folder or keywords throws and
        // yields false.
        if (countryName != null) {
            if (countryName.toLowerCase().contains(searchTerm)) {
                return true;
            }
        }
        if (item.getFolderName().toLowerCase().contains(searchTerm)) {
            return true;
        }
        Calendar calendar = item.getDateTaken();
        if (calendar != null) {
            String s = DateFormatter.formatDate(c, calendar);
            // Unlike the other fields, the formatted date is not lowercased before comparing.
            if (s.contains(searchTerm)) {
                return true;
            }
        }
        if (item.getKeywords().toLowerCase().contains(searchTerm)) {
            return true;
        }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getSearchHint() {
        if (MyApplication.isLocalDataProvider) {
            return "Title, Country, Folder Name, DateHelper or Keywords/Tags";
        } else {
            return "Title, Country or DateHelper";
        }
    }
}
