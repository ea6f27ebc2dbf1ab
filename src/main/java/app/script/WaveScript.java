package app.script;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

// Wave kernel (a ScriptC whose .rs source is absent), in plain Java over ARGB pixels.
// A tone curve: each colour channel value v becomes curve[v], clamped to 0..255; alpha is kept.
// The caller builds the curve v + sin(pi * v / 255) * strength (a midtone lift, the editor's
// exposure), so strength 0 is the identity and the image is left as it is.
public class WaveScript extends ScriptC {

    private int strength;
    /**
     * One entry per channel value 0..255.
     */
    private final int[] curve = new int[256];

    public WaveScript(RenderScript rs) {
        super(rs);
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setCurve(int[] curve) {
        // Copied into this script's own array, so the caller's array must hold at least 256
        // entries, or arraycopy throws.
        System.arraycopy(curve, 0, this.curve, 0, this.curve.length);
    }

    public void forEachRoot(Allocation ain, Allocation aout) {
        Type type = aout.getType();
        int[] pixels = new int[type.getCount()];
        ain.copyTo(pixels);
        // strength only switches the pass on or off. With strength 0 the curve is ignored,
        // whatever it holds.
        if (strength != 0) {
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                pixels[i] = (c & 0xFF000000)
                        | (clamp(curve[(c >> 16) & 0xFF]) << 16)
                        | (clamp(curve[(c >> 8) & 0xFF]) << 8)
                        | clamp(curve[c & 0xFF]);
            }
        }
        aout.copyFrom(pixels);
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value));
    }
}
