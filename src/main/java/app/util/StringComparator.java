/*
 * Walks both names with separate indexes, because a digit run can have a different length in each
 * name. Matching letters, ignoring case, move both indexes on, and equal digit runs are skipped
 * whole; the first difference decides. When one name runs out, the longer remainder sorts later,
 * and a full tie falls back to String.compareTo so the order stays total.
 */
package app.util;

import java.util.Comparator;

/**
 * Compares names the way people read them: runs of digits by their number ("img2" before "img10"), the rest
 * ignoring case. A null name comes first.
 */
public class StringComparator implements Comparator<String> {

    @Override
    public int compare(String l, String r) {
        if (l == null || r == null) {
            return l == null ? (r == null ? 0 : -1) : 1;
        }
        int i = 0, j = 0;
        while (i < l.length() && j < r.length()) {
            char a = l.charAt(i), b = r.charAt(j);
            if (Character.isDigit(a) && Character.isDigit(b)) {
                int si = i, sj = j;
                while (i < l.length() && Character.isDigit(l.charAt(i))) i++;
                while (j < r.length() && Character.isDigit(r.charAt(j))) j++;
                // Leading zeros are dropped but one digit is kept ("000" becomes "0"), so
                // comparing lengths first orders numbers of any size without parsing or overflow:
                // "9" comes before "10".
                String x = l.substring(si, i).replaceFirst("^0+(?=.)", "");
                String y = r.substring(sj, j).replaceFirst("^0+(?=.)", "");
                int cmp = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
                if (cmp != 0) return cmp;
            } else {
                int cmp = Character.compare(Character.toLowerCase(a), Character.toLowerCase(b));
                if (cmp != 0) return cmp;
                i++;
                j++;
            }
        }
        // Example: "a07" and "a7" tie in the loop, so compareTo decides and puts "a07" first,
        // since '0' is less than '7'.
        int rest = (l.length() - i) - (r.length() - j);
        return rest != 0 ? rest : l.compareTo(r);
    }
}
