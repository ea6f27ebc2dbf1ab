/*
 * Needs two back presses within two seconds to send the task to the background, instead of closing
 * the activity on the first press.
 */
package app.ui;

import android.os.Handler;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;

public abstract class BackExitActivity
    extends ThemedActivity {
  public boolean backPressedOnce = false;

  @Override
  @SuppressWarnings("deprecation")
  public void onBackPressed() {
    if (backPressedOnce) {
      moveTaskToBack(true);
    } else {
      backPressedOnce = true;
      MyApplication.showMessage(
          R.string.click_back_again, "info");
      // Clears the flag after 2000 ms on the current thread's looper; a second press before then
      // moves the task back.
      new Handler().postDelayed(() ->
          backPressedOnce = false, 2000L);
    }
  }
}
