/*
 * Builds a feedback mail subject from the app name, a fixed release label, the word Feedback and
 * the current date and time as formatted by DateFormatter.
 */
package app.ui.dialog.about;

import android.content.Context;

import com.obvevex.photo_map_for_google_drive.R;

import app.util.DateFormatter;

import java.util.Calendar;

public class FeedbackHelper {
    public static String feedbackSubject(Context context) {
        return context.getResources().getString(R.string.my_app_name) + " 2.02.00 Feedback " + DateFormatter.formatDateTime(context, Calendar.getInstance(), false);
    }
}
