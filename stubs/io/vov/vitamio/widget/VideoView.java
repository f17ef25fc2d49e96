// Stand-in for the Vitamio video player (stubs/): the video surface. It decodes nothing: setting a
// URI prepares at once (OnPrepared on the main thread), then reads the source's bytes (http, https or
// a file) on a worker thread and reports on the main thread what a player does while it buffers a
// network source: buffering start, the percent read, the download rate in kb/s, and buffering end
// once the whole source is in. start/pause/isPlaying keep the play state. A tap shows or hides the
// media controller.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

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
    // The size the layout file gave, taken before the first layout change.
    private ViewGroup.LayoutParams layoutSize;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(final Uri uri) {
        playing = false;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        load(uri, main);
                    }
                }).start();
            }
        });
    }

    /** Reads the whole source; an unreadable source reports nothing after the buffering start. */
    private void load(Uri uri, Handler main) {
        report(main, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0, -1);
        try {
            URLConnection connection = new URL(uri.toString()).openConnection();
            long length = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            long begin = System.nanoTime();
            long read = 0;
            int percent = -1;
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                read += n;
                int now = length > 0 ? (int) Math.min(99, read * 100 / length) : 0;
                if (now != percent) {
                    percent = now;
                    report(main, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, rate(read, begin), percent);
                }
            }
            in.close();
            report(main, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, rate(read, begin), 100);
            report(main, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0, -1);
        } catch (IOException e) {
            // the source can't be read: the player stays buffering
        }
    }

    /** kb/s over the time since begin (at least a millisecond). */
    private static int rate(long bytes, long begin) {
        return (int) (bytes * 1000 / 1024 / Math.max(1, (System.nanoTime() - begin) / 1000000));
    }

    /** Hands an info event, and the percent buffered when it is not negative, to the listeners on the main thread. */
    private void report(Handler main, final int what, final int extra, final int percent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(player, what, extra);
                }
                if (percent >= 0 && onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(player, percent);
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

    /** Nothing is decoded, so playback never completes. */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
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
}
