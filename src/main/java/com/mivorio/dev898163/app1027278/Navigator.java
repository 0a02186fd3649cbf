/*
 * Starts the given intent from the given activity through one static call.
 */
package com.mivorio.dev898163.app1027278;

import android.app.Activity;
import android.content.Intent;

public final class Navigator {

    private Navigator() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
