/*
 * Shows four slides that explain how to choose the SD card's root folder in the system folder
 * picker, then opens that picker when the user presses Done. The picker is started with request
 * code 2, and its result comes back to onActivityResult. That method passes the returned intent to
 * StoragePermissions.saveSdCardUri and then closes the activity.
 */
package com.obvevex.photos.tours;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.obvevex.photo_map_for_google_drive.R;

import app.exif.StoragePermissions;

public class StorageAccessAndSDCardHelpActivity extends AppIntro {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Check for the request code
        if (requestCode == 2) {
            // Only the picker started in onDonePressed uses request code 2, so only its result is
            // stored here.
            StoragePermissions.saveSdCardUri(this,resultData);
        } else
            super.onActivityResult(requestCode, resultCode, resultData);
        // Runs for every request code, so the activity closes as soon as any result comes back.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int color = getResources().getColor(R.color.colorAccentBrown);

        addSlide(AppIntroFragment.newInstance("Menu", "You need to go to the menu...", R.drawable.sd_help_1, color));
        addSlide(AppIntroFragment.newInstance("Show SD Card", "...and tell the system to show the SD card", R.drawable.sd_help_2, color));
        addSlide(AppIntroFragment.newInstance("Select SD Card", "Tap on the SD card from the list", R.drawable.sd_help_3, color));
        addSlide(AppIntroFragment.newInstance("Confirm root folder", "Don’t navigate down into any subfolder. You must select the top-level root folder of the SD card", R.drawable.sd_help_4, color));

        // With Skip hidden, the user leaves the slides only through Done, which starts the picker.
        showSkipButton(false);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed(Fragment fragment) {
        super.onDonePressed(fragment);
        // Choose a directory using the system's file picker.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The code 2 must match the check in onActivityResult, or the chosen folder is never
        // saved.
        startActivityForResult(intent, 2);

    }
}
