/*
 * Converts a list of strings into one string and back, using ##LeViPic## as the separator.
 * PreferenceStore uses it to keep a list in a single string preference.
 */
package app.prefs;

import java.util.ArrayList;
import java.util.Arrays;

public class StringListCodec {
    static public String join(ArrayList<String> list) {
        String tmp = "";
        for (String s : list) {
            tmp += s + "##LeViPic##";
        }
        // drop the trailing separator
        if (tmp.endsWith("##LeViPic##")) {
            // 11 is the separator's length. For example, ["a","b"] builds
            // "a##LeViPic##b##LeViPic##", and trimming leaves "a##LeViPic##b".
            tmp = tmp.substring(0, tmp.length() - 11);
        }
        return tmp;
    }

    static public ArrayList<String> split(String pref) {
        // String.split would give a one-element list holding "" for empty input, so empty input
        // returns an empty list, matching what join produces for an empty list.
        if (pref.length() == 0) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(pref.split("##LeViPic##")));
    }
}
