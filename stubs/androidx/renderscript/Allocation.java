// Stand-in for androidx.renderscript.Allocation (RenderScript support mode, not served). An allocation is a 2D buffer
// of ARGB int pixels (Bitmap.getPixels order), made from a bitmap or from a Type, and copied back into a bitmap.
// copyTo(int[]) and copyFrom(int[]) (members of the real class) give the Java kernels in app.script their pixels.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    private final Type type;
    private int[] pixels;

    private Allocation(Type type, int[] pixels) {
        this.type = type;
        this.pixels = pixels;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        int[] data = new int[w * h];
        b.getPixels(data, 0, w, 0, 0, w, h);
        return new Allocation(new Type(w, h), data);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type, new int[type.getCount()]);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap b) {
        b.setPixels(pixels, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    public void copyTo(int[] d) {
        System.arraycopy(pixels, 0, d, 0, pixels.length);
    }

    public void copyFrom(int[] d) {
        System.arraycopy(d, 0, pixels, 0, pixels.length);
    }

    public void destroy() {
        pixels = null;
    }
}
