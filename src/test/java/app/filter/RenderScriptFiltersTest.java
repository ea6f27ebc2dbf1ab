/*
 * Robolectric tests that run each RenderScript filter of RenderScriptFilters on small solid
 * bitmaps and check chosen pixels of the result. The colour filters change pixels one at a time.
 * The blur, pixelate and vignette filters depend on the pixels nearby. The bitmap helpers scale,
 * round, blend and rotate images. The apply helper builds the input and output allocations that
 * every filter call needs.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

import app.script.BlurScript;
import app.script.LevelScript;
import app.script.SaturationScript;
import app.script.TranslateScript;
import app.script.VignetteScript;
import app.script.WaveScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderScriptFiltersTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own activity and
     * RenderScript context, which all of its filters share.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final RenderScript rs = RenderScript.create(activity);

    /**
     * Every pixel has the same colour, so one sampled pixel stands for the whole colour-filter
     * result.
     */
    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Runs one of the apply* functions on a copy of the image and returns the output. */
    private interface Apply {
        /**
         * in holds the source pixels, out has the same Type as in, and output is the mutable
         * bitmap the filter returns.
         */
        Bitmap run(Allocation in, Allocation out, Bitmap output);
    }

    private Bitmap apply(Bitmap image, Apply filter) {
        // The orange bitmap is passed to several filters in a row, so each call works on its own
        // mutable ARGB_8888 copy.
        Bitmap output = image.copy(Bitmap.Config.ARGB_8888, true);
        Allocation in = Allocation.createFromBitmap(rs, image);
        // The output allocation takes its Type from the input, so both have the same size and
        // element type.
        return filter.run(in, Allocation.createTyped(rs, in.getType()), output);
    }

    @Test
    public void colourFiltersChangeEachPixelByTheirRule() {
        Bitmap orange = filled(2, 2, Color.rgb(200, 100, 50));

        // Saturation -100 must leave red, green and blue equal, which is a grey pixel.
        int grey = apply(orange, (in, out, o) -> RenderScriptFilters.applySaturation(new SaturationScript(rs), in, out, o, -100)).getPixel(0, 0);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));

        // Translate 60 turns (200,100,50) into (230,120,50). Translate -40 turns it into
        // (200,100,90).
        assertEquals(Color.rgb(230, 120, 50), apply(orange, (in, out, o) -> RenderScriptFilters.applyTranslate(new TranslateScript(rs), in, out, o, 60)).getPixel(1, 1));
        assertEquals(Color.rgb(200, 100, 90), apply(orange, (in, out, o) -> RenderScriptFilters.applyTranslate(new TranslateScript(rs), in, out, o, -40)).getPixel(1, 1));

        int lifted = apply(filled(1, 1, Color.rgb(0, 128, 255)), (in, out, o) -> RenderScriptFilters.applyWave(new WaveScript(rs), in, out, o, 50)).getPixel(0, 0);
        // Wave 50 raises green from 128 to 177 and leaves red at 0 and blue at 255.
        assertEquals(Color.rgb(0, 177, 255), lifted);
    }

    @Test
    public void neighbourhoodFiltersUseTheSurroundingPixels() {
        Bitmap dot = filled(3, 3, Color.BLACK);
        dot.setPixel(1, 1, Color.rgb(90, 90, 90));
        Bitmap blurred = apply(dot, (in, out, o) -> RenderScriptFilters.applyBlur(new BlurScript(rs), in, out, o, 1));
        // The centre value 90 comes out as 10, which is 90 divided by the nine pixels of the 3×3
        // neighbourhood.
        assertEquals(Color.rgb(10, 10, 10), blurred.getPixel(1, 1));

        Bitmap checker = filled(4, 4, Color.WHITE);
        checker.setPixel(2, 0, Color.RED);
        Bitmap pixelated = apply(checker, (in, out, o) -> RenderScriptFilters.applyLevel(new LevelScript(rs), in, out, o, 2));
        // (3,1) is in the same 2×2 block as the red pixel at (2,0), so it turns red. (1,1) is in
        // an all-white block, so it stays white.
        assertEquals(Color.RED, pixelated.getPixel(3, 1));
        assertEquals(Color.WHITE, pixelated.getPixel(1, 1));

        Bitmap vignette = apply(filled(9, 9, Color.WHITE), (in, out, o) -> RenderScriptFilters.applyVignette(new VignetteScript(rs), in, out, o, 100));
        // On a white 9×9 image, the corner (0,0) must come out darker than the centre (4,4).
        assertTrue(Color.red(vignette.getPixel(0, 0)) < Color.red(vignette.getPixel(4, 4)));
    }

    @Test
    public void geometryFiltersResizeRoundAndBlend() {
        Bitmap source = filled(2, 1, Color.RED);
        source.setPixel(1, 0, Color.BLUE);
        Bitmap scaled = RenderScriptFilters.scaleBitmap(activity, filled(4, 2, Color.WHITE), source);
        // The 2×1 red/blue source is stretched over the 4×2 target: the left half stays red and
        // the right half becomes blue.
        assertEquals(Color.RED, scaled.getPixel(1, 1));
        assertEquals(Color.BLUE, scaled.getPixel(2, 0));

        Bitmap square = filled(8, 8, Color.GREEN);
        int[] pixels = new int[64];
        square.getPixels(pixels, 0, 8, 0, 0, 8, 8);
        Bitmap rounded = RenderScriptFilters.roundCorners(square, pixels, 8, 8, 3);
        // With radius 3, the opposite corners of the 8×8 square become fully transparent while the
        // centre keeps its green.
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(0, Color.alpha(rounded.getPixel(7, 7)));
        assertEquals(Color.GREEN, rounded.getPixel(4, 4));

        // With -1 as the resource, the source's blue pixel at (1,0) stays blue. A rotation value
        // of 5 gives null.
        assertEquals(Color.BLUE, RenderScriptFilters.blendWithResource(activity, source, -1).getPixel(1, 0));
        assertEquals(null, RenderScriptFilters.rotateBitmap(activity, source, 5));
    }
}
