package com.mivorio.dev898163.app1027278;

import android.os.Build;

public final class DeviceSupport {

    private DeviceSupport() {
    }

    /**
     * Amazon's devices before Fire OS 5 (Android 5.1) keep their own wallpaper: no app may set it.
     * Read from Build, so no Context is needed.
     */
    public static boolean isLimitedDevice() {
        // equalsIgnoreCase on the constant side cannot throw when Build.MANUFACTURER is null, and
        // the check holds only below API 22.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
