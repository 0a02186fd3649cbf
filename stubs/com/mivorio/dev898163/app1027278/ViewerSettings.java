// Stand-in for the ad service's helper of the photo viewer: no ad is served here.
package com.mivorio.dev898163.app1027278;

import android.content.Context;

public final class ViewerSettings {

    private static ViewerSettings instance;

    private ViewerSettings() {
    }

    public static synchronized ViewerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ViewerSettings();
        }
        return instance;
    }
}
