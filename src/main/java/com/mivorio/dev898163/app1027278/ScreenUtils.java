package com.mivorio.dev898163.app1027278;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Columns adapt to the width in landscape, where the requested count would make them too wide.
     */
    public static boolean useAdaptiveColumns(Context context) {
        // Taken from the configuration, not from a measured view size.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The width, in pixels, that the requested column count is meant for: the screen's short side.
     */
    public static int getReferenceWidth(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The short side in either orientation: 1080x1920 gives 1080 whether held upright or
        // sideways.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
