package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.editor.core.R;
import app.editor.toolbar.AdjustFragment;
import app.editor.toolbar.BottomBarFragment;
import app.editor.toolbar.OrientationFragment;

import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.activity.IxmeNiaAppsActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the editor activity of the SDK on a tiny picture, so that pixel positions can be checked
 * after each operation.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** The editor opened on a 2x1 picture, red on the left and blue on the right, as the README shows. */
    private static ActivityController<IxmeNiaActivity> openEditor(Intent intent) throws Exception {
        File file = File.createTempFile("editor", ".png");
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xff0000);
        image.setRGB(1, 0, 0x0000ff);
        ImageIO.write(image, "png", file);
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), IxmeNiaActivity.class).setData(Uri.fromFile(file));
        ActivityController<IxmeNiaActivity> controller = Robolectric.buildActivity(IxmeNiaActivity.class, intent).setup();
        // Runs the work that opening queued on the main thread, so the picture is shown before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment toolIn(IxmeNiaActivity editor) {
        // A tap commits the fragment change asynchronously. Without executing it, the previous
        // tool would still be found.
        editor.getFragmentManager().executePendingTransactions();
        return editor.getFragmentManager().findFragmentById(R.id.ds_photo_editor_bottom_bar_fragment_container);
    }

    /** Clicks an orientation button and waits for its background task to show the result. */
    private static Bitmap turn(IxmeNiaActivity editor, int button) throws InterruptedException {
        editor.findViewById(button).performClick();
        View indicator = editor.findViewById(R.id.ds_photo_editor_loading_indicator);
        // The turn runs on a background thread and needs real time. The main looper is idled each
        // round so the result can be shown. This gives up after 200 × 10 ms = 2 s and returns
        // whatever is shown by then.
        for (int i = 0; i < 200 && indicator.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) editor.dsMainImageView.getDrawable()).getBitmap();
    }

    @Test
    public void theBarOpensToolsHidesListedOnesAndKeepsItsScroll() throws Exception {
        ActivityController<IxmeNiaActivity> controller =
                openEditor(new Intent().putExtra("ds_photo_editor_tools_to_hide", new int[]{2}));
        IxmeNiaActivity editor = controller.get();
        BottomBarFragment bar = (BottomBarFragment) toolIn(editor);

        assertEquals(View.GONE, editor.findViewById(R.id.ds_photo_editor_btn_frame).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ds_photo_editor_btn_filters).getVisibility());

        bar.scrollView.setScrollX(40);
        bar.scrollView.scrollTo(40, 0);
        // Pausing saves the bar's scroll. The bar is moved to 0 while paused, and resuming must
        // restore the saved value.
        controller.pause();
        bar.scrollView.scrollTo(0, 0);
        controller.resume();
        assertEquals(bar.scrollPosition, bar.scrollView.getScrollX());

        editor.findViewById(R.id.ds_photo_editor_btn_exposure).performClick();
        Fragment tool = toolIn(editor);
        assertTrue(tool instanceof AdjustFragment);
        // The exposure button opens the adjust tool with TYPE 1 and sets toolType 4.
        assertEquals(1, tool.getArguments().getInt("TYPE"));
        assertEquals(4, editor.toolType);
    }

    @Test
    public void orientationToolTurnsAndFlipsTheShownAndFullSizePicture() throws Exception {
        IxmeNiaActivity editor = openEditor(new Intent()).get();
        editor.findViewById(R.id.ds_photo_editor_btn_orientation).performClick();
        assertTrue(toolIn(editor) instanceof OrientationFragment);
        assertEquals(8, editor.toolType);

        // Turning left makes the 2x1 red|blue picture 1x2, with blue on top and red below. The
        // full-size copy turns with it.
        Bitmap shown = turn(editor, R.id.ds_photo_editor_btn_rotate_left);
        assertEquals(1, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(0, 0));
        assertEquals(Color.RED, shown.getPixel(0, 1));
        assertEquals(Color.BLUE, OrientationFragment.hdBitmap.getPixel(0, 0));

        // The vertical flip swaps the two, so red is on top.
        shown = turn(editor, R.id.ds_photo_editor_btn_flip_vertical);
        assertEquals(Color.RED, shown.getPixel(0, 0));

        // Turning right puts the bottom pixel (blue) on the left and the top pixel (red) on the
        // right.
        shown = turn(editor, R.id.ds_photo_editor_btn_rotate_right);
        assertEquals(Color.BLUE, shown.getPixel(0, 0));
        assertEquals(Color.RED, shown.getPixel(1, 0));

        // The horizontal flip brings red back to the left, in the shown and the full-size picture
        // alike.
        shown = turn(editor, R.id.ds_photo_editor_btn_flip_horizontal);
        assertEquals(Color.RED, shown.getPixel(0, 0));
        assertEquals(Color.RED, OrientationFragment.hdBitmap.getPixel(0, 0));
    }

    @Test
    public void orientationToolOnAnUnreadablePictureSaysSoInsteadOfTurning() {
        // The picture cannot be read, so the tool reports an unknown error instead of turning.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IxmeNiaActivity.class)
                .setData(Uri.fromFile(new File("/no/such/picture.png")));
        IxmeNiaActivity editor = Robolectric.buildActivity(IxmeNiaActivity.class, intent).setup().get();
        editor.findViewById(R.id.ds_photo_editor_btn_orientation).performClick();
        toolIn(editor);
        assertEquals(editor.getString(R.string.ds_photo_editor_error_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void featuredAppsPageLoadsBehindItsDialogAndBackCloses() {
        IxmeNiaAppsActivity apps = Robolectric.buildActivity(IxmeNiaAppsActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView web = apps.findViewById(R.id.ds_photo_editor_apps_web_view);
        assertEquals("https://www.sdk-vendor.example/featured-apps", shadowOf(web).getLastLoadedUrl());

        // Robolectric loads no page, so the finished callback is called by hand. It must close the
        // loading dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        apps.findViewById(R.id.ds_photo_editor_apps_top_button_back).performClick();
        assertTrue(apps.isFinishing());
    }

    @Test
    public void aTurnTappedBeforeThePreviousIsShownTurnsTheShownPictureToo() throws Exception {
        IxmeNiaActivity editor = openEditor(new Intent()).get();
        editor.findViewById(R.id.ds_photo_editor_btn_orientation).performClick();
        toolIn(editor);
        // Both taps land before the main looper runs, so the second turn starts while the first is
        // not yet shown.
        editor.findViewById(R.id.ds_photo_editor_btn_rotate_right).performClick();
        editor.findViewById(R.id.ds_photo_editor_btn_rotate_right).performClick();
        // both turns are worked out before the screen shows the first one
        CountDownLatch worked = new CountDownLatch(1);
        // Queued behind the turn tasks on AsyncTask's serial executor, this marker runs only after
        // the tasks queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(worked::countDown);
        assertTrue(worked.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = ((BitmapDrawable) editor.dsMainImageView.getDrawable()).getBitmap();
        // Two right turns make a half turn: still 2x1, but with blue now on the left.
        assertEquals(2, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(0, 0));
        assertEquals(Color.BLUE, OrientationFragment.hdBitmap.getPixel(0, 0));
    }
}
