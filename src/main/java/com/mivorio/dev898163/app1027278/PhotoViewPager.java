package com.mivorio.dev898163.app1027278;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {

    /**
     * A view of the current page; the viewer clears it when the page changes.
     */
    public View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * This constructor is the one inflation from XML uses.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
