package app.script;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

// Blur kernel (a ScriptC whose .rs source is absent), in plain Java over ARGB pixels.
// A box blur: each channel becomes the mean of the (2 * radius + 1)^2 square around the pixel,
// edges clamped. Radius 0 leaves the image as it is.
public class BlurScript extends ScriptC {

    private int radius;

    public BlurScript(RenderScript rs) {
        super(rs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void forEachRoot(Allocation ain, Allocation aout) {
        Type type = aout.getType();
        int width = type.getX();
        int height = type.getY();
        // in is sized from aout, so ain must have the same size.
        int[] in = new int[width * height];
        ain.copyTo(in);
        if (radius <= 0) {
            aout.copyFrom(in);
            return;
        }
        // The square is done in two passes, rows then columns of the row result, and each pass
        // truncates its mean.
        int[] rows = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rows[y * width + x] = mean(in, y * width, 1, x, width);
            }
        }
        int[] out = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                out[y * width + x] = mean(rows, x, width, y, height);
            }
        }
        aout.copyFrom(out);
    }

    // mean of the pixels at base + i * step for i in [pos - radius, pos + radius], clamped to [0, length)
    private int mean(int[] pixels, int base, int step, int pos, int length) {
        int a = 0, r = 0, g = 0, b = 0;
        // Clamped positions repeat the edge pixel, so the divisor stays 2 * radius + 1 at the
        // borders. For example, radius 1 at position 0 averages pixels 0, 0 and 1.
        int count = 2 * radius + 1;
        for (int i = pos - radius; i <= pos + radius; i++) {
            int c = pixels[base + Math.min(Math.max(i, 0), length - 1) * step];
            a += c >>> 24;
            r += (c >> 16) & 0xFF;
            g += (c >> 8) & 0xFF;
            b += c & 0xFF;
        }
        return ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
    }
}
