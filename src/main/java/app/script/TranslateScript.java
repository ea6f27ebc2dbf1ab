package app.script;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

// Translate kernel (a ScriptC whose .rs source is absent), in plain Java over ARGB pixels.
// Shifts the colour channels: each offset is added to its channel, clamped to 0..255; alpha is kept.
// (The editor's warmth: more red and green for warm, more blue for cold.)
public class TranslateScript extends ScriptC {

    private int redOffset;
    private int greenOffset;
    private int blueOffset;

    public TranslateScript(RenderScript rs) {
        super(rs);
    }

    public void setRedOffset(int redOffset) {
        this.redOffset = redOffset;
    }

    public void setGreenOffset(int greenOffset) {
        this.greenOffset = greenOffset;
    }

    public void setBlueOffset(int blueOffset) {
        this.blueOffset = blueOffset;
    }

    public void forEachRoot(Allocation ain, Allocation aout) {
        Type type = aout.getType();
        int[] pixels = new int[type.getCount()];
        // Sized from aout, so ain must hold the same number of pixels.
        ain.copyTo(pixels);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Each channel is shifted on its own. For example, red 250 with redOffset 10 gives
            // 255, and blue 5 with blueOffset -10 gives 0.
            pixels[i] = (c & 0xFF000000)
                    | (clamp(((c >> 16) & 0xFF) + redOffset) << 16)
                    | (clamp(((c >> 8) & 0xFF) + greenOffset) << 8)
                    | clamp((c & 0xFF) + blueOffset);
        }
        aout.copyFrom(pixels);
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value));
    }
}
