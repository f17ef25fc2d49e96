// Stand-in for the Vitamio video player (stubs/): the layout that holds play-bar nodes; its layout
// params carry the node's time in milliseconds.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NodeLayout extends FrameLayout {

    public NodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {

        public int timeMs;
        /** The app passes 0; nothing here reads it. */
        public int value;

        public LayoutParams(int width, int height, int timeMs, int value) {
            super(width, height);
            this.timeMs = timeMs;
            this.value = value;
        }
    }
}
