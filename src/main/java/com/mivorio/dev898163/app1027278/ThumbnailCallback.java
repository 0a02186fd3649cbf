package com.mivorio.dev898163.app1027278;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a loaded thumbnail on its view, unless the view was rebound to another path meanwhile.
 */
public class ThumbnailCallback {

    private final ImageView view;
    private final String path;

    public ThumbnailCallback(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    public void onLoaded(BitmapDrawable drawable) {
        // The view's tag holds the path it is waiting for, and a null drawable leaves the current
        // image.
        if (drawable != null && path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag makes a second callback for the same path do nothing.
            view.setTag(null);
        }
    }
}
