/*
 * A GridLayoutManager that, while attached to a RecyclerView, may raise its span count so columns
 * on wider views stay close to a reference column width. Attaching stores a weak reference to the
 * view and recomputes the count. If the view has no width yet, a one-shot global layout listener
 * repeats the computation after layout. Detaching clears the reference, so later computations
 * return the count unchanged, and the overridden setSpanCount keeps the spanCount field in step
 * with the value in effect.
 */
package com.mivorio.dev898163.app1027278;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Last value passed to setSpanCount, used as the base for each recomputation.
     */
    protected int spanCount;
    /**
     * Weak so the manager does not keep a detached view alive; holds null while detached.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView listenedView;

        public SpanCountLayoutListener(RecyclerView view) {
            listenedView = view;
        }

        @SuppressLint("NewApi")
        @Override
        public final void onGlobalLayout() {
            final RecyclerView view = listenedView;
            // Removes itself first so the recount runs once per registration; below API 16 the
            // older removal method is used.
            if (Build.VERSION.SDK_INT < 16) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            final RecyclerView.LayoutManager mgr = listenedView.getLayoutManager();
            ((GridLayoutManager)mgr).setSpanCount(computeSpanCount(spanCount));
        }
    }

    public ColumnGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    protected final int computeSpanCount(int originSpanCount) {
        final RecyclerView view = recyclerViewRef.get();
        if (view == null) {
            return originSpanCount;
        }

        // Width 0 means the view is not laid out yet, so the computation is retried after the next
        // layout and the current count is kept meanwhile.
        if (view.getWidth() == 0) {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new SpanCountLayoutListener(view));
            return originSpanCount;
        }

        final Context context = view.getContext();
        if (ScreenUtils.useAdaptiveColumns(context)) {
            final int w = view.getWidth();
            // Example: a reference width of 1080 and 3 spans give 360. A 1440-wide view tries 3
            // (480, off by 120), then 4 (360, off by 0), then 5 (288, off by 72), which is worse,
            // so 4 is returned.
            final int imageSize = (ScreenUtils.getReferenceWidth(context) / originSpanCount);
            int s = originSpanCount;
            int md = Integer.MAX_VALUE;
            int cd = Integer.MAX_VALUE;
            // Pick the span count whose column width is closest to the reference column width
            for (int i = 0; i < 9; ++i) {
                final int sc = originSpanCount + i;
                final int imgSize = w / sc;
                final int d = Math.abs(imgSize - imageSize);
                if (d < md) {
                    md = d;
                    cd = d;
                    s = sc;
                } else if (d > cd) {
                    return s;
                } else {
                    cd = d;
                }
            }
            return s;
        }

        return originSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);

        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }
}
