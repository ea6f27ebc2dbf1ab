/*
 * Reacts to EasyVideoPlayer events by toggling the activity's toolbar: hidden while a video plays,
 * shown again on pause, completion or error, and flipped on each tap on the video frame. Errors
 * also appear as a long toast with the exception message. Retry reloads the same source, and the
 * preparing, prepared, buffering and submit events are only logged.
 */
package app.video;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.obvevex.photos.video.VideoPlayerAppActivity;

public class VideoPlayerCallback implements EasyVideoCallback {
    public final VideoPlayerAppActivity activity;
    public final Toolbar toolbar;

    public VideoPlayerCallback(VideoPlayerAppActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {
        // the video gets the whole screen while it plays
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
        Log.d("LEVLOG", "VideoPlayerCallback: onPreparing");
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
        Log.d("LEVLOG", "VideoPlayerCallback: onPrepared");
    }

    @Override
    public void onBuffering(int percent) {
        Log.d("LEVLOG", "VideoPlayerCallback: onBuffering: " + percent);
    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        Log.d("LEVLOG", "VideoPlayerCallback: onError: " + e);
        // The toolbar returns so the screen's navigation is reachable after a failed playback.
        toolbar.setVisibility(View.VISIBLE);
        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
        // setSource resets the player's prepared state and reloads the Uri; playback then restarts
        // only if auto play is on or start() is called.
        player.setSource(source);
    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {
        Log.d("LEVLOG", "VideoPlayerCallback: onSubmit: " + source);
    }

    @Override
    public void onClickVideoFrame(EasyVideoPlayer player) {
        // a tap on the video shows or hides the toolbar
        toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
