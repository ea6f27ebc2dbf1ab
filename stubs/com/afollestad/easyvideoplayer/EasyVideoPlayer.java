// Stand-in for com.afollestad.easyvideoplayer.EasyVideoPlayer of afollestad EasyVideoPlayer 0.3.x (not served here).
// A FrameLayout that plays through an android.widget.VideoView, with the members the app calls: setAutoPlay,
// setCallback, setSource and start. It reports preparing, prepared, started, completion, errors and clicks on the
// video frame to its EasyVideoCallback. The library's own controls (seek bar, play/pause button) are not reproduced.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class EasyVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private EasyVideoCallback callback;
    private Uri source;
    private boolean autoPlay;
    private boolean prepared;
    private boolean startPending;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        videoView.setOnPreparedListener(mediaPlayer -> {
            prepared = true;
            if (callback != null) {
                callback.onPrepared(this);
            }
            if (autoPlay || startPending) {
                startPending = false;
                start();
            }
        });
        videoView.setOnCompletionListener(mediaPlayer -> {
            if (callback != null) {
                callback.onCompletion(this);
            }
        });
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            if (callback != null) {
                callback.onError(this, new Exception("Playback error " + what + " (" + extra + ") for " + source));
            }
            return true;
        });
        setOnClickListener(v -> {
            if (callback != null) {
                callback.onClickVideoFrame(this);
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /** Loads the video; it plays once prepared when auto play is on, or after start(). */
    public void setSource(Uri source) {
        this.source = source;
        prepared = false;
        startPending = false;
        if (callback != null) {
            callback.onPreparing(this);
        }
        videoView.setVideoURI(source);
    }

    /** Starts playback; before the video is prepared, playback starts (and is reported) once it is. */
    public void start() {
        if (source == null) {
            return;
        }
        videoView.start();
        if (!prepared) {
            startPending = true;
            return;
        }
        if (callback != null) {
            callback.onStarted(this);
        }
    }
}
