/*
 * Builds and shows an About page inside an alert dialog themed by the dark-theme preference. The
 * page holds developer details, social and contact links, and rating, feedback, share and
 * library-list actions. A remove-ads action is added only while no purchase is recorded. Feedback
 * mail takes its subject from FeedbackHelper, and the libraries action opens LibrariesDialog.
 */
package app.ui.dialog.about;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;

import app.main.MainActivity;
import app.billing.InAppPurchaseHelper;
import app.prefs.PreferenceUtils;
import app.dialog.about.LibrariesDialog;

import com.vansuita.materialabout.builder.AboutBuilder;

public class AboutDialog {

    public AboutDialog(final Activity activity) {

        // Uses the dark orange dialog theme when the stored preference is true and the light one
        // otherwise.
        int dialogTheme = (boolean) PreferenceUtils.getPreference(activity, "pref_dark_theme") ? R.style.DialogThemeOrange_Dark : R.style.DialogThemeOrange;

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, dialogTheme);

        AboutBuilder aboutPage = AboutBuilder.with(activity);
        aboutPage.setPhoto(R.mipmap.profile_pic);
        aboutPage.setCover(R.mipmap.profile_cover);
        aboutPage.setName(activity.getString(R.string.google_dev_name));
        aboutPage.setSubTitle(activity.getString(R.string.google_dev_role));
        aboutPage.setBrief("I'm warmed of mobile technologies. Ideas maker, curious and nature lover.");
        aboutPage.setAppIcon(R.mipmap.ic_launcher);
        aboutPage.setAppName(R.string.my_app_name);
        aboutPage.addGooglePlayStoreLink(R.string.google_dev_id);
        aboutPage.addFacebookLink(R.string.about_facebook_name);
        aboutPage.addTwitterLink(R.string.about_twitter_name);
        aboutPage.addEmailLink(R.string.mail);
        aboutPage.addWebsiteLink(R.string.web);
        aboutPage.addFiveStarsAction();
        // Feedback mail goes to the same address as the email link, with a subject naming the app
        // and the current time.
        aboutPage.addFeedbackAction(R.string.mail, FeedbackHelper.feedbackSubject(activity));
        aboutPage.addAction(R.drawable.baseline_view_list_white_24dp, activity.getString(R.string.action_libraries), v -> new LibrariesDialog(activity));
        aboutPage.setVersionNameAsAppSubTitle();
        aboutPage.addShareAction(R.string.my_app_name);
        aboutPage.setWrapScrollView(true);
        aboutPage.setLinksAnimated(true);
        aboutPage.setShowAsCard(true);

        // The purchased flag is read only once, here, so an open dialog keeps this action even if
        // a purchase completes meanwhile.
        if (!InAppPurchaseHelper.purchased) {
            aboutPage.addRemoveAdsAction(v -> {
                try {
                    // Any exception from starting the purchase goes to
                    // MyApplication.handleException instead of escaping the click handler.
                    MainActivity.instance.purchaseManager.purchase(activity);
                } catch (Exception ex) {
                    MyApplication.handleException(ex);
                }
            });
        }

        dialog.setView(aboutPage.build());
        dialog.create().show();
    }

}
