/*
 * showPrompt records the prompt as shown through RatingPolicy, then shows a message whose positive
 * action calls openRatingPage.
 */
package app.photos.main.dialog.review;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obvevex.photo_map_for_google_drive.R;

import app.rate.prompt.RatingPolicy;
import app.ui.dialog.MessageDialog;

/**
 * Opens the app's page in the Play Store, and asks once whether the user wants to rate the app.
 */
public class RatingHelper {

    public static void openRatingPage(Activity activity) {
        String packageName = activity.getPackageName();
        // The market: scheme needs a store app to handle it; when none does, the
        // ActivityNotFoundException falls back to the web listing for the same package.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void showPrompt(Activity activity) {
        // Marked before the dialog appears, so the prompt counts as shown even if the user
        // dismisses it.
        RatingPolicy.markShown(activity);
        MessageDialog.showMessage(activity,
                activity.getString(R.string.rating_prompt),
                (dialog, which) -> openRatingPage(activity));
    }
}
