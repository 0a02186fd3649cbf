// Stand-in for the ad service's configuration: no ad is served here.
package com.mivorio.dev898163.app1027278;

public final class AdConfig {

    private AdConfig() {
    }

    public enum Slot {
        CONTENT
    }
}
