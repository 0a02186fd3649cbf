package com.mivorio.dev898163.app1027278;

import android.os.Build;

public final class DeviceSupport {

    private DeviceSupport() {
    }

    /**
     * Amazon's Fire devices let no app set the wallpaper. Read from Build, so no Context is needed.
     */
    public static boolean isLimitedDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
