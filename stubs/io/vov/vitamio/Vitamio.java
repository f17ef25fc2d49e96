// Stand-in for the Vitamio video player (stubs/): library set-up.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    /** There is no native decoder to unpack, so the player is always ready. */
    public static boolean isInitialized(Context context) {
        return true;
    }
}
