// Stand-in for the Vitamio video player (stubs/): the playback controls, placed inside the anchor view.
// It holds the full-screen button, which calls the full-screen listener's OnFullScreenOnClick; showing
// it reports 0 and hiding it 1 to OnMediaControllerIsVisible.
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.vov.vitamio.FullScreenOnClickListener;

public class MediaController extends FrameLayout {

    private final ImageView fullScreenButton;
    private FullScreenOnClickListener fullScreenListener;

    /** The app passes false for both flags; nothing here reads them. */
    public MediaController(Context context, boolean flag1, boolean flag2, View anchor) {
        super(context);
        fullScreenButton = new ImageView(context);
        fullScreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) {
                    fullScreenListener.OnFullScreenOnClick(fullScreenButton);
                }
            }
        });
        addView(fullScreenButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        ((ViewGroup) anchor).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void setFullScreenListener(FullScreenOnClickListener listener) {
        fullScreenListener = listener;
        if (listener != null) {
            listener.onGetFullScreenImg(fullScreenButton);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (fullScreenListener != null) {
            fullScreenListener.OnMediaControllerIsVisible(visibility == View.VISIBLE ? 0 : 1);
        }
    }
}
