/*
 * Shows a single-choice dialog listing every slideshow mode by title and reports the picked
 * position to a listener. Titles are added in the order of the factory's list, so the index passed
 * to onPicked is a position in that list. The dialog appears as soon as the constructor runs, and
 * the object itself keeps no state.
 */
package app.wallpaper;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.slideshow.mode.SlideshowMode;
import app.slideshow.mode.SlideshowModeFactory;

import com.obvevex.photo_map_for_google_drive.R;

import java.util.ArrayList;

public class WallpaperDialog {

  public WallpaperDialog(final Context ctx, final WallpaperListener listener) {
    final ArrayList<SlideshowMode> modes = SlideshowModeFactory.getAll();

    final ArrayList<CharSequence> titleArray = new ArrayList<>();
    for (SlideshowMode mode : modes) {
      titleArray.add(mode.getTitle(ctx));
    }

    final CharSequence[] titles =
        titleArray.toArray(new CharSequence[titleArray.size()]);

    AlertDialog.Builder builder =
        new AlertDialog.Builder(ctx);
    // -1 starts with nothing checked. A tap checks the item, reads that position back from the
    // list view, passes it on and closes the dialog; for example, tapping the third title reports
    // 2.
    builder.setSingleChoiceItems(titles, -1, (dialogInterface, i) -> {
      int newMode = ((AlertDialog) dialogInterface)
          .getListView().getCheckedItemPosition();
      listener.onPicked(newMode);
      dialogInterface.dismiss();
    });
    builder.setTitle(R.string.wallpaper_change);
    // A null listener means Cancel only dismisses the dialog, and onPicked is not called.
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.show();
  }
}
