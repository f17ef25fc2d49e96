// Stand-in for the Vitamio video player (stubs/): the player handed to the listeners, their interfaces
// and the info codes. It decodes nothing; widget.VideoView passes on the events a player reports.
package io.vov.vitamio;

public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /** extra carries the download rate in kb/s. */
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public void setPlaybackSpeed(float speed) {
        // Nothing is decoded, so there is no rate to change.
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
