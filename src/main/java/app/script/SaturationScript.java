package app.script;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

// Saturation kernel (a ScriptC whose .rs source is absent), in plain Java over ARGB pixels.
// The saturation is the editor's slider value, a change in percent: each colour is moved from its
// grey (luma 0.299 R + 0.587 G + 0.114 B) by the factor 1 + saturation / 100, so 0 keeps the
// colours, -100 gives grey and +100 doubles the colourfulness. Alpha is kept.
public class SaturationScript extends ScriptC {

    private float saturation;

    public SaturationScript(RenderScript rs) {
        super(rs);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void forEachRoot(Allocation ain, Allocation aout) {
        Type type = aout.getType();
        // Sized from aout, so ain must hold the same number of pixels.
        int[] pixels = new int[type.getCount()];
        ain.copyTo(pixels);
        float factor = 1F + saturation / 100F;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            // For example, at saturation -100 the factor is 0 and every channel becomes grey: pure
            // red (255, 0, 0) gives grey 76.245, so (76, 76, 76).
            float grey = 0.299F * r + 0.587F * g + 0.114F * b;
            pixels[i] = (c & 0xFF000000)
                    | (clamp(grey + (r - grey) * factor) << 16)
                    | (clamp(grey + (g - grey) * factor) << 8)
                    | clamp(grey + (b - grey) * factor);
        }
        aout.copyFrom(pixels);
    }

    private static int clamp(float value) {
        // Rounds, then clamps, since factors above 1 push channels out of 0..255.
        return Math.min(255, Math.max(0, Math.round(value)));
    }
}
