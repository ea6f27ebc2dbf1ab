package app.ui.dialog.about;

import android.app.Activity;
import android.view.View;

import b.a.a.n;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;

import app.main.MainActivity;
import app.billing.InAppPurchaseHelper;
import app.prefs.PreferenceUtils;
import app.dialog.about.LibrariesDialog;

import d.r.b.a.a_2;

public class AboutDialog {

    public AboutDialog(final Activity activity) {

        int dialogTheme = (boolean) PreferenceUtils.getPreference(activity, "pref_dark_theme") ? R.style.DialogThemeOrange_Dark : R.style.DialogThemeOrange;

        n.a_2 dialog = new n.a_2(activity, dialogTheme);

        a_2 aboutPage = a_2.a(activity);
        aboutPage.k(R.mipmap.profile_pic);
        aboutPage.j(R.mipmap.profile_cover);
        aboutPage.k(activity.getString(R.string.google_dev_name));
        aboutPage.l(activity.getString(R.string.google_dev_role));
        aboutPage.j("I'm warmed of mobile technologies. Ideas maker, curious and nature lover.");
        aboutPage.g(R.mipmap.ic_launcher);
        aboutPage.h(R.string.my_app_name);
        aboutPage.c(R.string.google_dev_id);
        aboutPage.b(R.string.about_facebook_name);
        aboutPage.e(R.string.about_twitter_name);
        aboutPage.a(R.string.mail);
        aboutPage.f(R.string.web);
        aboutPage.a();
        aboutPage.a(R.string.mail, FeedbackHelper.feedbackSubject(activity));
        aboutPage.a(R.drawable.baseline_view_list_white_24dp, activity.getString(R.string.action_libraries), v -> new LibrariesDialog(activity));
        aboutPage.D();
        aboutPage.d(R.string.my_app_name);
        aboutPage.c(true);
        aboutPage.a(true);
        aboutPage.b(true);

        if (!InAppPurchaseHelper.purchased) {
            aboutPage.a(v -> {
                try {
                    MainActivity.instance.purchaseManager.purchase(activity);
                } catch (Exception ex) {
                    MyApplication.handleException(ex);
                }
            });
        }

        dialog.b(aboutPage.b());
        dialog.a().show();
    }

}
