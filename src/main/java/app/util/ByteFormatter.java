/*
 * Formats a byte count with one decimal, in powers of 1000 or 1024 (binary "i" prefixes).
 */
package app.util;

import android.annotation.SuppressLint;

public class ByteFormatter {
    @SuppressLint("DefaultLocale")
    public static String formatByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of unit not above bytes; 1536 with si false gives exp 1, prefix
        // "Ki" and "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
