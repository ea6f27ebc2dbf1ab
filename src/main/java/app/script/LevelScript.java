package app.script;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

// Level kernel (a ScriptC whose .rs source is absent), in plain Java over ARGB pixels.
// Pixelates: the image is cut into squares of level x level pixels, and every pixel takes the
// colour of its square's first pixel, read from the input. Level 1 or less leaves the image as it is.
public class LevelScript extends ScriptC {

    private Allocation input;
    private int level;

    public LevelScript(RenderScript rs) {
        super(rs);
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void forEachRoot(Allocation ain, Allocation aout) {
        Type type = aout.getType();
        int width = type.getX();
        int height = type.getY();
        // Pixels come from the input set by setInput, not from ain, indexed with the output width,
        // so both must have the same size.
        int[] in = new int[input.getType().getCount()];
        input.copyTo(in);
        int block = Math.max(level, 1);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For example, with block 4, pixel (6, 9) copies (4, 8).
                out[y * width + x] = in[(y - y % block) * width + (x - x % block)];
            }
        }
        aout.copyFrom(out);
    }
}
