/*
 * Holds the AspectRatioImageView attribute id array, copied from R, in a class that cannot be
 * instantiated.
 */
package com.mivorio.dev898163.app1027278;

public final class Styleables {

    private Styleables() {
    }

    public static final class StyleableAttrs {

        /**
         * Ascending attr ids: dimensionsToScale, heightRatio, referenceView, widthRatio.
         */
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

        private StyleableAttrs() {
        }
    }
}
