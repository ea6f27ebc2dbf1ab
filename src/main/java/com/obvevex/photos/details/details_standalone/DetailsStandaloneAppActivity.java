/*
 * Shows a single image, given as the intent's data Uri, in a zoomable PhotoView. The toolbar has
 * an up button and uses the Uri's last path segment as its title.
 */
package com.obvevex.photos.details.details_standalone;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.obvevex.photo_map_for_google_drive.R;

import app.ui.ThemedActivity;

import uk.co.senab.photoview.PhotoView;

// shows one file given by the intent (data = file Uri, type image/*, extra "mimeType")
public class DetailsStandaloneAppActivity extends ThemedActivity {

    public PhotoView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRotationMode("full");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_standalone);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Uri uri = getIntent().getData();
        // Without a data Uri there is nothing to show, so the activity closes. The return keeps
        // the rest of onCreate from running on the finishing activity.
        if (uri == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(uri.getLastPathSegment());

        photoView = findViewById(R.id.photoView);
        Glide.with(this).load(uri).into(photoView);
    }
}
