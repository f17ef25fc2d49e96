// Stand-in for the Vitamio video player (stubs/): dp to pixel conversion.
package io.vov.vitamio.utils;

import android.content.Context;

public class ScreenResolution {

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
