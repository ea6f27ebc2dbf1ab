package app.script;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

// Vignette kernel (a ScriptC whose .rs source is absent), in plain Java over ARGB pixels.
// The pixel (x, y) is mapped onto a square by (x * scaleX, y * scaleY); its squared distance to
// (centerX, centerY), divided by maxDistanceSquared, gives 0 in the centre and 1 in the corners.
// That share of the intensity (0..255) is taken off each colour channel, clamped; alpha is kept.
public class VignetteScript extends ScriptC {

    private float intensity;
    private float scaleX;
    private float scaleY;
    private float centerX;
    private float centerY;
    private float maxDistanceSquared;

    public VignetteScript(RenderScript rs) {
        super(rs);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setMaxDistanceSquared(float maxDistanceSquared) {
        this.maxDistanceSquared = maxDistanceSquared;
    }

    public void forEachRoot(Allocation ain, Allocation aout) {
        Type type = aout.getType();
        int width = type.getX();
        int height = type.getY();
        // Sized width x height of aout, so ain must have the same size.
        int[] pixels = new int[width * height];
        ain.copyTo(pixels);
        for (int y = 0; y < height; y++) {
            // dy depends only on the row, so it is computed once per row.
            float dy = y * scaleY - centerY;
            for (int x = 0; x < width; x++) {
                float dx = x * scaleX - centerX;
                // For example, intensity 100 at half the maximum squared distance gives darken 50,
                // so a channel value of 200 becomes 150. darken itself is unclamped; only the
                // result is clamped.
                float darken = intensity * (dx * dx + dy * dy) / maxDistanceSquared;
                int i = y * width + x;
                int c = pixels[i];
                pixels[i] = (c & 0xFF000000)
                        | (clamp(((c >> 16) & 0xFF) - darken) << 16)
                        | (clamp(((c >> 8) & 0xFF) - darken) << 8)
                        | clamp((c & 0xFF) - darken);
            }
        }
        aout.copyFrom(pixels);
    }

    private static int clamp(float value) {
        // Rounds to nearest before clamping to 0..255.
        return Math.min(255, Math.max(0, Math.round(value)));
    }
}
