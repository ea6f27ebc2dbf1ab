// Stand-in for androidx.renderscript.Type (RenderScript support mode, not served): the size of a 2D allocation of
// ARGB pixels.
package androidx.renderscript;

public class Type {

    private final int x;
    private final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Only x * y here; the real Type also counts the Z size, mipmap levels and cube faces.
     */
    public int getCount() {
        return x * y;
    }
}
