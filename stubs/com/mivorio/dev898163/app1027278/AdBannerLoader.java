// Stand-in for the ad service: no ad is served here, the banner layout stays empty.
package com.mivorio.dev898163.app1027278;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerLoader {

    private AdBannerLoader() {
    }

    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Slot slot) {
    }
}
