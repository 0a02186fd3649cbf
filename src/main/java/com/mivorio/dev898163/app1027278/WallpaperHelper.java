package com.mivorio.dev898163.app1027278;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The other way to set the wallpaper, where the "set as" chooser cannot start: the system's
 * wallpaper picker, where the exported photo can be picked from the gallery. It is taken from
 * Jelly Bean on; older releases have WallpaperManager set the photo directly. Read from Build, so
 * no Context is needed.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * The chooser route is preferred where the other way backs it.
     */
    public static boolean prefersChooser() {
        // The same test as hasAlternativeHandler, so the chooser is tried only from Jelly Bean
        // (API 16) on.
        return hasAlternativeHandler();
    }

    public static boolean hasAlternativeHandler() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static void openAlternativeHandler(Activity activity) {
        // Throws ActivityNotFoundException when no picker handles ACTION_SET_WALLPAPER.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
