package app.script;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

// Scale kernel (a ScriptC whose .rs source is absent), in plain Java over ARGB pixels.
// Resamples the source to the size of the output: out(x, y) = source(x / scaleX, y / scaleY),
// nearest pixel, where scaleX and scaleY are output size / source size.
public class ScaleScript extends ScriptC {

    private Allocation source;
    private float scaleX;
    private float scaleY;
    private int sourceWidth;
    private int sourceHeight;

    public ScaleScript(RenderScript rs) {
        super(rs);
    }

    public void setSource(Allocation source) {
        this.source = source;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setSourceWidth(int sourceWidth) {
        this.sourceWidth = sourceWidth;
    }

    public void setSourceHeight(int sourceHeight) {
        this.sourceHeight = sourceHeight;
    }

    public void forEachRoot(Allocation ain, Allocation aout) {
        Type type = aout.getType();
        int width = type.getX();
        int height = type.getY();
        // Pixels come from the source set by setSource; ain is not read.
        int[] src = new int[source.getType().getCount()];
        source.copyTo(src);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The min keeps the mapped row inside the source. For example, with scaleY 0.5, output
            // row 49 reads source row 98; sourceHeight 99 or less would push 98 out of range
            // without the min.
            int sy = Math.min((int) (y / scaleY), sourceHeight - 1);
            for (int x = 0; x < width; x++) {
                int sx = Math.min((int) (x / scaleX), sourceWidth - 1);
                out[y * width + x] = src[sy * sourceWidth + sx];
            }
        }
        aout.copyFrom(out);
    }
}
