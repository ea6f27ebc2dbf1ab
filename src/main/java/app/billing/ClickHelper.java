/*
 * Makes tapping a view start the purchase flow through the main activity's purchase manager,
 * sending any exception to the application handler.
 */
package app.billing;

import android.app.Activity;
import android.view.View;

import com.obvevex.photos.MyApplication;

import app.main.MainActivity;

public class ClickHelper {

    public static void bindHelpClick(final Activity context, View view) {

        view.setOnClickListener(view12 -> {
            try {
                MainActivity.instance.purchaseManager.purchase(context);
            } catch (Exception e) {
                MyApplication.handleException(e);
            }
        });
    }
}
