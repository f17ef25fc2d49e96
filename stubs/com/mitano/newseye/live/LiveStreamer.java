// Stand-in (stubs/) for camera capture and stream push: the camera and the stream server can't be had here,
// so this only keeps the session's state (preview view, encoding, URL) and reports each change; it captures,
// encodes and sends nothing.
package com.mitano.newseye.live;

import android.view.View;

/**
 * One push session: prepare on a preview view, start pushing to a URL, stop. Every state change is
 * reported to the listener on the calling thread.
 */
public class LiveStreamer {

    public enum State {
        IDLE, PREPARED, STREAMING, STOPPED
    }

    public interface StateListener {
        void onStateChanged(State state);
    }

    private State state = State.IDLE;
    private StateListener stateListener;
    private View previewView;
    private boolean hardwareEncoding;
    private String url;

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Binds the camera preview to the view and picks hardware or software encoding.
     */
    public void prepare(View previewView, boolean hardwareEncoding) {
        this.previewView = previewView;
        this.hardwareEncoding = hardwareEncoding;
        setState(State.PREPARED);
    }

    /**
     * Starts pushing to url. Returns false, and changes nothing, when the session was never
     * prepared or is already pushing.
     */
    public boolean start(String url) {
        if (previewView == null || state == State.STREAMING) {
            return false;
        }
        this.url = url;
        setState(State.STREAMING);
        return true;
    }

    /**
     * Stops pushing; does nothing when not pushing.
     */
    public void stop() {
        if (state == State.STREAMING) {
            setState(State.STOPPED);
        }
    }

    public State getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHardwareEncoding() {
        return hardwareEncoding;
    }

    public View getPreviewView() {
        return previewView;
    }

    private void setState(State state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }
}
