/*
 * Compares floats within a tolerance and clamps values into a range.
 */
package app.view.util;

public class FloatUtils {

    public static boolean almostEqual(float a, float b) {
        return almostEqual(a, b, 0.001f);
    }

    public static boolean almostEqual(float a, float b, float epsilon) {
        // Float.compare makes NaN match NaN and equal infinities match.
        return Float.compare(a, b) == 0 || Math.abs(a - b) <= epsilon;
    }

    public static float clamp(float min, float val, float max) {
        return Math.max(min, Math.min(val, max));
    }
}
