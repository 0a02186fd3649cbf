/*
 * Looks up the theme resource an activity is declared with, falling back to the application's
 * theme.
 */
package com.mivorio.dev898163.app1027278;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeResolver {

    private ThemeResolver() {
    }

    /**
     * The theme resource the manifest gives the activity, else the application's theme.
     */
    public static int getThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Reached for contexts that are not activities, or when the component is unknown; the
        // result may be 0 when no theme is set.
        return context.getApplicationInfo().theme;
    }
}
