package app.script;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

// Rotate kernel (a ScriptC whose .rs source is absent), in plain Java over ARGB pixels.
// Every kernel fills the output allocation from the input set by setInput (width x height).
// The names follow the widely copied RenderScript snippet these kernels come from: its
// "RotateClockwise" computes out(x, y) = in(width - 1 - y, x), which turns the picture to the LEFT
// (counter-clockwise), and "RotateCounterClockwise" turns it to the right. The editor relies on
// that: its rotate-left button (rotateBitmap mode 3) runs forEachRotateClockwise.
public class RotateScript extends ScriptC {

    /**
     * width and height describe the input. For the rotations aout must be height x width.
     */
    private Allocation input;
    private int width;
    private int height;

    public RotateScript(RenderScript rs) {
        super(rs);
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    // turns left: out is height x width, out(x, y) = in(width - 1 - y, x)
    public void forEachRotateClockwise(Allocation ain, Allocation aout) {
        int[] in = read();
        int outWidth = aout.getType().getX();
        int outHeight = aout.getType().getY();
        int[] out = new int[outWidth * outHeight];
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                // For example, a 4 x 2 input gives a 2 x 4 output, and out(0, 0) = in(3, 0): the
                // top-right corner becomes the top-left one.
                out[y * outWidth + x] = in[x * width + (width - 1 - y)];
            }
        }
        aout.copyFrom(out);
    }

    // turns right: out is height x width, out(x, y) = in(y, height - 1 - x)
    public void forEachRotateCounterClockwise(Allocation ain, Allocation aout) {
        int[] in = read();
        int outWidth = aout.getType().getX();
        int outHeight = aout.getType().getY();
        int[] out = new int[outWidth * outHeight];
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                // For example, a 4 x 2 input gives out(0, 0) = in(0, 1): the bottom-left corner
                // becomes the top-left one.
                out[y * outWidth + x] = in[(height - 1 - x) * width + y];
            }
        }
        aout.copyFrom(out);
    }

    // mirrors top and bottom: out(x, y) = in(x, height - 1 - y)
    public void forEachFlipVertical(Allocation ain, Allocation aout) {
        int[] in = read();
        // The flips use the stored width and height, not aout's type, so aout must match the input
        // size.
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            // A vertical flip only reorders rows, so whole rows are copied at once.
            System.arraycopy(in, (height - 1 - y) * width, out, y * width, width);
        }
        aout.copyFrom(out);
    }

    // mirrors left and right: out(x, y) = in(width - 1 - x, y)
    public void forEachFlipHorizontal(Allocation ain, Allocation aout) {
        int[] in = read();
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[y * width + x] = in[y * width + (width - 1 - x)];
            }
        }
        aout.copyFrom(out);
    }

    /**
     * Every pass reads the input set by setInput; ain is not read.
     */
    private int[] read() {
        Type type = input.getType();
        int[] in = new int[type.getCount()];
        input.copyTo(in);
        return in;
    }
}
