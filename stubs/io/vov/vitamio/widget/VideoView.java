// Stand-in for the Vitamio video player (stubs/): the video surface. It decodes nothing: setting a
// URI prepares at once (OnPrepared on the main thread), start/pause/isPlaying keep the play state,
// and the events a player reports arrive through reportInfo, reportBufferingUpdate and
// reportCompletion. A tap shows or hides the media controller.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import io.vov.vitamio.FullScreenOnClickListener;
import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

    /** The layout the app asks for in full screen. */
    private static final int LAYOUT_FULL_SCREEN = 2;

    private final MediaPlayer player = new MediaPlayer();
    private boolean playing;
    private MediaController mediaController;
    private FullScreenOnClickListener fullScreenListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    // The size the layout file gave, taken before the first layout change.
    private ViewGroup.LayoutParams layoutSize;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        playing = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
            }
        });
    }

    public void setmFullScreenListener(FullScreenOnClickListener listener) {
        fullScreenListener = listener;
        if (mediaController != null) {
            mediaController.setFullScreenListener(listener);
        }
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
        controller.setFullScreenListener(fullScreenListener);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.setVisibility(mediaController.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    /**
     * With no decoded frame there is no video size to fit: the full-screen layout fills the parent,
     * any other layout goes back to the size from the layout file. aspectRatio is not used.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (layoutSize == null) {
            layoutSize = new ViewGroup.LayoutParams(lp.width, lp.height);
        }
        if (layout == LAYOUT_FULL_SCREEN) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = layoutSize.width;
            lp.height = layoutSize.height;
        }
        setLayoutParams(lp);
    }

    /** An info event from the player (MediaPlayer.MEDIA_INFO_*); returns the listener's answer. */
    public boolean reportInfo(int what, int extra) {
        return onInfoListener != null && onInfoListener.onInfo(player, what, extra);
    }

    /** The player has buffered this percent of the source. */
    public void reportBufferingUpdate(int percent) {
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(player, percent);
        }
    }

    /** The player reached the end of the source. */
    public void reportCompletion() {
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(player);
        }
    }
}
