/*
 * Bitmap filters run through RenderScript kernels, plus one CPU pass that rounds corners. Methods
 * that take an Activity create their own RenderScript context, allocations and script, run one
 * kernel, copy the result into a fresh Bitmap and destroy everything before returning. The apply*
 * methods instead receive a script and an input/output Allocation pair from the caller, set the
 * script's globals from one int scale, run forEachRoot and copy allocation_out into the given
 * output, leaving creation and destruction of those objects to the caller.
 */
package app.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

import app.script.BlendScript;
import app.script.BlurScript;
import app.script.LevelScript;
import app.script.RotateScript;
import app.script.SaturationScript;
import app.script.ScaleScript;
import app.script.TranslateScript;
import app.script.VignetteScript;
import app.script.WaveScript;

public class RenderScriptFilters {

    /**
     * Returns a mutable ARGB_8888 copy of image with the drawable resource id blended in by
     * BlendScript. An id of -1 skips decoding and the kernel, so the caller gets an unmodified
     * copy.
     */
    public static Bitmap blendWithResource(Activity activity, Bitmap image, int id) {
        Bitmap resource;
        Bitmap output = image.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript renderScript = RenderScript.create(activity);
        Allocation input = Allocation.createFromBitmap(renderScript, image);
        // Typed from input, so it has image's size and element type, which forEachRoot and the
        // copyTo into output rely on.
        Allocation output1 = Allocation.createTyped(renderScript, input.getType());
        BlendScript blendScript = new BlendScript(renderScript);
        if (id != -1) {
            resource = BitmapFactory.decodeResource(activity.getResources(), id);
            Allocation overlay = Allocation.createFromBitmap(renderScript, resource);
            blendScript.setOverlay(overlay);
            blendScript.forEachRoot(input, output1);
            output1.copyTo(output);
            // The overlay exists only inside this branch, so it is destroyed here rather than with
            // the other objects below.
            overlay.destroy();
        }
        input.destroy();
        output1.destroy();
        blendScript.destroy();
        renderScript.destroy();
        return output;
    }

    /**
     * Samples source into a mutable copy of bitmap, so the result keeps bitmap's dimensions and
     * config while the kernel gets the size ratio between the two.
     */
    public static Bitmap scaleBitmap(Activity activity, Bitmap bitmap, Bitmap source) {
        Bitmap output = bitmap.copy(bitmap.getConfig(), true);
        RenderScript renderScript = RenderScript.create(activity);
        ScaleScript scaleScript = new ScaleScript(renderScript);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output1 = Allocation.createFromBitmap(renderScript, output);
        Allocation sourceAllocation = Allocation.createFromBitmap(renderScript, source);
        scaleScript.setSource(sourceAllocation);
        // 1F forces float division: for a 200x100 bitmap and a 400x200 source both ratios are 0.5,
        // where integer division would give 0.
        scaleScript.setScaleX(1F * bitmap.getWidth() / source.getWidth());
        scaleScript.setScaleY(1F * bitmap.getHeight() / source.getHeight());
        scaleScript.setSourceWidth(source.getWidth());
        scaleScript.setSourceHeight(source.getHeight());
        scaleScript.forEachRoot(input, output1);
        output1.copyTo(output);
        sourceAllocation.destroy();
        input.destroy();
        output1.destroy();
        scaleScript.destroy();
        renderScript.destroy();
        return output;
    }

    // Clears the pixels outside a quarter circle of the given radius in each of the four corners.
    public static Bitmap roundCorners(Bitmap bitmap, int[] pixels, int width, int height, int radius) {
        // Cleared pixels become 0, an ARGB value with zero alpha, which only shows as transparent
        // once the bitmap is marked as having alpha.
        bitmap.setHasAlpha(true);
        int radiusSquared = radius * radius;
        // top-left corner
        for (int row = 0; row < radius; row++) {
            // Scans from the outer edge toward the circle center at (radius, radius); the distance
            // only shrinks along the row, so the first pixel inside ends the row. With radius 4,
            // row 1 has dy -3: cols 0 and 1 give 25 and 18, above 16, and are cleared; col 2 gives
            // 13 and stops the scan.
            for (int col = 0; col < radius; col++) {
                int dy = row - radius;
                int dx = col - radius;
                if (dy * dy + dx * dx <= radiusSquared) {
                    break;
                }
                pixels[row * width + col] = 0;
            }
        }
        // top-right corner
        for (int row = 0; row < radius; row++) {
            for (int col = width - 1; col >= width - radius; col--) {
                int dy = row - radius;
                // Measures from center column width-1-radius, so column width-1 gets dx equal to
                // radius, mirroring column 0 of the top-left corner.
                int dx = col - width + 1 + radius;
                if (dy * dy + dx * dx <= radiusSquared) {
                    break;
                }
                pixels[row * width + col] = 0;
            }
        }
        int bottomStart = height - radius;
        // bottom-left corner
        for (int row = bottomStart; row < height; row++) {
            for (int col = 0; col < radius; col++) {
                // Measures from center row height-1-radius, so row height-1 gets dy equal to
                // radius, mirroring row 0 of the top corners.
                int dy = row - height + 1 + radius;
                int dx = col - radius;
                if (dy * dy + dx * dx <= radiusSquared) {
                    break;
                }
                pixels[row * width + col] = 0;
            }
        }
        // bottom-right corner
        for (int row = bottomStart; row < height; row++) {
            for (int col = width - 1; col >= width - radius; col--) {
                int dy = row - height + 1 + radius;
                int dx = col - width + 1 + radius;
                if (dy * dy + dx * dx <= radiusSquared) {
                    break;
                }
                pixels[row * width + col] = 0;
            }
        }
        // Writes the whole array back, so pixels must hold width*height row-major values, the same
        // layout the row*width+col index assumes.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns output itself, which must match allocation_out's size for copyTo to succeed.
     */
    public static Bitmap applyBlur(BlurScript blurScript, Allocation allocation_in, Allocation allocation_out, Bitmap output, int scale) {
        blurScript.setRadius(scale);
        blurScript.forEachRoot(allocation_in, allocation_out);
        allocation_out.copyTo(output);
        return output;
    }

    public static Bitmap applyWave(WaveScript waveScript, Allocation allocation_in, Allocation allocation_out, Bitmap output, int scale) {
        waveScript.setStrength(scale);
        int[] wave = new int[256];
        int i = 0;
        while (i < wave.length) {
            // Lifts the middle of the identity curve by up to scale while the ends stay put; with
            // scale 20, entry 0 is 0, entry 128 is 147 after truncation and entry 255 is 255. A
            // negative scale lowers the middle instead, and entries are not limited to 0..255
            // here.
            wave[i] = (int) (i + Math.sin(Math.PI * i / 255) * scale);
            i++;
        }
        waveScript.setCurve(wave);
        waveScript.forEachRoot(allocation_in, allocation_out);
        allocation_out.copyTo(output);
        return output;
    }

    public static Bitmap applyLevel(LevelScript levelScript, Allocation allocation_in, Allocation allocation_out, Bitmap output, int scale) {
        // allocation_in is bound as a script global as well as passed to forEachRoot.
        levelScript.setInput(allocation_in);
        levelScript.setLevel(scale);
        levelScript.forEachRoot(allocation_in, allocation_out);
        allocation_out.copyTo(output);
        return output;
    }

    public static Bitmap applySaturation(SaturationScript saturationScript, Allocation allocation_in, Allocation allocation_out, Bitmap output, int scale) {
        saturationScript.setSaturation(1F * scale);
        saturationScript.forEachRoot(allocation_in, allocation_out);
        allocation_out.copyTo(output);
        return output;
    }

    public static Bitmap applyVignette(VignetteScript vignetteScript, Allocation allocation_in, Allocation allocation_out, Bitmap output, int scale) {
        // The larger side sets a square of side max_dim centered at (r, r); for 400x200, r is 200,
        // widthScale 1 and heightScale 2, so the 200 rows stretch over 400 units.
        float max_dim = Math.max(output.getWidth(), output.getHeight());
        float r = max_dim * 0.5F;
        float max = r * r;
        float sScale = 1F * max_dim;
        float widthScale = sScale / output.getWidth();
        float heightScale = sScale / output.getHeight();
        // Maps scale 0..100 onto 0..255.
        vignetteScript.setIntensity(2.55F * scale);
        vignetteScript.setScaleX(widthScale);
        vignetteScript.setScaleY(heightScale);
        vignetteScript.setCenterX(r);
        vignetteScript.setCenterY(r);
        // 2*r*r is the squared distance from the center to a corner of that square, 80000 for the
        // 400x200 case.
        vignetteScript.setMaxDistanceSquared(max + max);
        vignetteScript.forEachRoot(allocation_in, allocation_out);
        allocation_out.copyTo(output);
        return output;
    }

    public static Bitmap applyTranslate(TranslateScript translateScript, Allocation allocation_in, Allocation allocation_out, Bitmap output, int scale) {
        // Non-negative scale shifts red by half and green by a third with integer division, e.g. 7
        // gives red 3, green 2, blue 0.
        if (scale >= 0) {
            translateScript.setRedOffset(scale / 2);
            translateScript.setGreenOffset(scale / 3);
            translateScript.setBlueOffset(0);
        } else {
            translateScript.setRedOffset(0);
            translateScript.setGreenOffset(0);
            // A negative scale moves only blue, by its magnitude, e.g. -5 gives a blue offset of
            // 5.
            translateScript.setBlueOffset(-scale);
        }
        translateScript.forEachRoot(allocation_in, allocation_out);
        allocation_out.copyTo(output);
        return output;
    }

    // operation 1 and 2 keep the size, 3 and 4 swap width and height; any other value returns null.
    public static Bitmap rotateBitmap(Activity activity, Bitmap bitmap, int operation) {
        Bitmap output = null;
        RenderScript renderScript = RenderScript.create(activity);
        RotateScript rotateScript = new RotateScript(renderScript);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output1 = null;
        rotateScript.setInput(input);
        rotateScript.setWidth(bitmap.getWidth());
        rotateScript.setHeight(bitmap.getHeight());
        // Cases 4 and 3 create a height-by-width output; each kernel runs over output1, passed as
        // both arguments, and the source pixels reach the script only through setInput above.
        switch (operation) {
            case 4:
                output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), bitmap.getConfig());
                output1 = Allocation.createFromBitmap(renderScript, output);
                rotateScript.forEachRotateCounterClockwise(output1, output1);
                break;
            case 3:
                output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), bitmap.getConfig());
                output1 = Allocation.createFromBitmap(renderScript, output);
                rotateScript.forEachRotateClockwise(output1, output1);
                break;
            case 2:
                output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                output1 = Allocation.createFromBitmap(renderScript, output);
                rotateScript.forEachFlipVertical(output1, output1);
                break;
            case 1:
                output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                output1 = Allocation.createFromBitmap(renderScript, output);
                rotateScript.forEachFlipHorizontal(output1, output1);
                break;
        }
        // output1 stays null for an unlisted operation, so the copy is skipped and null is
        // returned, while input, script and context are still destroyed.
        if (output1 != null) {
            output1.copyTo(output);
            output1.destroy();
        }
        input.destroy();
        rotateScript.destroy();
        renderScript.destroy();
        return output;
    }
}
