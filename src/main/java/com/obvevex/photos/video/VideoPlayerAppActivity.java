/*
 * Full-screen video player screen that plays the address in the launching intent's "uri" extra and
 * closes itself whenever it is paused. onCreate sets up the toolbar and player callback before
 * loadSource runs. onNewIntent swaps in the new intent first, so a reused instance plays the new
 * address.
 */
package com.obvevex.photos.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.obvevex.photo_map_for_google_drive.R;

import app.video.VideoPlayerCallback;

import app.ui.ThemedActivity;

public class VideoPlayerAppActivity extends ThemedActivity {

    public EasyVideoPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRotationMode("full");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        player = findViewById(R.id.player);
        player.setAutoPlay(true);
        player.setCallback(new VideoPlayerCallback(this, toolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadSource();
    }

    public final void loadSource() {
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to play, so the activity closes instead of starting the
        // player.
        if (extras == null) {
            finish();
            return;
        }
        player.setSource(Uri.parse(extras.getString("uri")));
        player.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means leaving the screen ends playback; the video is not resumed on
        // return.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // loadSource reads getIntent(), so the new intent must be stored before it runs or the old
        // address would replay.
        setIntent(intent);
        loadSource();
    }
}
