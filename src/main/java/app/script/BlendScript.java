package app.script;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

// Blend kernel (a ScriptC whose .rs source is absent), in plain Java over ARGB pixels.
// Draws the overlay (e.g. a frame) over the image: the overlay is stretched to the image size
// (nearest pixel) and composed "source over" by its alpha.
public class BlendScript extends ScriptC {

    private Allocation overlay;

    public BlendScript(RenderScript rs) {
        super(rs);
    }

    public void setOverlay(Allocation overlay) {
        this.overlay = overlay;
    }

    public void forEachRoot(Allocation ain, Allocation aout) {
        Type type = aout.getType();
        int width = type.getX();
        int height = type.getY();
        // ain is indexed with the output width, so ain must have the same size as aout.
        int[] in = new int[ain.getType().getCount()];
        ain.copyTo(in);
        Type overlayType = overlay.getType();
        int overlayWidth = overlayType.getX();
        int overlayHeight = overlayType.getY();
        int[] over = new int[overlayType.getCount()];
        overlay.copyTo(over);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Integer nearest-pixel mapping. For example, an overlay 50 rows high over a 200-row
            // image gives oy = y / 4, so rows 0 to 3 all use overlay row 0.
            int oy = y * overlayHeight / height;
            for (int x = 0; x < width; x++) {
                int ox = x * overlayWidth / width;
                out[y * width + x] = blend(in[y * width + x], over[oy * overlayWidth + ox]);
            }
        }
        aout.copyFrom(out);
    }

    private static int blend(int below, int above) {
        int aa = above >>> 24;
        int inv = 255 - aa;
        // Adding 127 rounds the division by 255 to nearest. For example, aa 128 over an opaque
        // pixel gives 128 + (255 * 127 + 127) / 255 = 255.
        int a = aa + ((below >>> 24) * inv + 127) / 255;
        int r = (((above >> 16) & 0xFF) * aa + ((below >> 16) & 0xFF) * inv + 127) / 255;
        int g = (((above >> 8) & 0xFF) * aa + ((below >> 8) & 0xFF) * inv + 127) / 255;
        int b = ((above & 0xFF) * aa + (below & 0xFF) * inv + 127) / 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
