package com.mivorio.dev898163.app1027278;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * {@link #scaleWidth} and {@link #scaleHeight} specify the dimensions to scale to its drawable
 * Default scaleWidth and scaleHeight is false
 * Default referenceViewId is -1 (no reference view) and both ratios are 1.0
 * The reference view's size multiplied by the ratio limits the size of this view
 */
public class AspectRatioImageView extends ImageView {

    // Flag indicate to scale width to its drawable
    private final boolean scaleWidth;

    // Flag indicate to scale height to its drawable
    private final boolean scaleHeight;

    // Id of given reference View
    private final int referenceViewId;

    // Factor applied to the reference view's width
    private final double widthRatio;

    // Factor applied to the reference view's height
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.StyleableAttrs.AspectRatioImageView, defStyle, 0);
        // Bit 1 of dimensionsToScale enables width scaling and bit 2 enables height scaling, so
        // a value of 3 sets both flags and 0 sets neither.
        scaleWidth = ((a.getInt(R.styleable.AspectRatioImageView_dimensionsToScale, 0) & 1) == 1);
        scaleHeight = ((a.getInt(R.styleable.AspectRatioImageView_dimensionsToScale, 0) & 2) == 2);
        // -1 means no reference view, and the ancestor search in onMeasure is skipped in that
        // case.
        referenceViewId = a.getResourceId(R.styleable.AspectRatioImageView_referenceView, -1);
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1);
        // The TypedArray must be recycled only after every value has been read out of it.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int paddingWidth = getPaddingLeft() + getPaddingRight();
        final int paddingHeight = getPaddingTop() + getPaddingBottom();
        // The space available to the drawable excludes padding; padding is added back when the
        // final size is built.
        double destW = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
        double destH = MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;

        // Limit the available size by the nearest ancestor with the reference id, scaled by the ratios
        if (referenceViewId != -1 && (widthRatio != 1 || heightRatio != 1)) {
            ViewParent parentView = getParent();
            while (parentView instanceof View) {
                // The search stops at the view root, which is not a View.
                View refView = (View) parentView;
                int refViewId = refView.getId();
                if (refViewId == referenceViewId) {
                    ViewGroup.LayoutParams refParams = refView.getLayoutParams();
                    if (refParams != null) {
                        // An explicit positive layout size is preferred, because the measured size
                        // of an ancestor may be stale or zero while its children are still being
                        // measured.
                        final int refViewWidth = (refParams.width > 0) ? refParams.width : refView.getMeasuredWidth();
                        final int refViewHeight = (refParams.height > 0) ? refParams.height : refView.getMeasuredHeight();
                        final double w = (refViewWidth * widthRatio - paddingWidth);
                        final double h = (refViewHeight * heightRatio - paddingHeight);
                        
                        // A limit applies only when it is positive and smaller. For example, a 400
                        // px reference with ratio 0.5 and 20 px padding caps destW at 180.
                        if (w > 0 && destW > w) {
                            destW = w;
                        }
                        if (h > 0 && destH > h) {
                            destH = h;
                        }
                    }
                    // Only the nearest ancestor with the matching id is used, even when its layout
                    // params are null.
                    break;
                } else {
                    parentView = refView.getParent();
                }
            }
        }

        Drawable d = getDrawable();
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int w;
            int h;

            if (scaleWidth && scaleHeight) {
                // Both width and height to be scale
                final double dw = d.getIntrinsicWidth();
                final double dh = d.getIntrinsicHeight();
                if (dw > 0 && dh > 0) {
                    final double widthDiff = destW / dw;
                    final double heightDiff = destH / dh;
                    // The smaller factor keeps the whole drawable inside the box. For example, a
                    // 200x100 drawable in a 300x300 box gives min(1.5, 3) = 1.5, so 300x150 plus
                    // padding.
                    final double diff = Math.min(Math.abs(widthDiff), Math.abs(heightDiff));
                    // Adding 0.5 before the int cast rounds to the nearest pixel.
                    w = paddingWidth + (int) (dw * diff + 0.5);
                    h = paddingHeight + (int) (dh * diff + 0.5);
                    super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (scaleWidth) {
                // Height follows the width and the drawable's aspect ratio
                final double d1 = d.getIntrinsicWidth();
                // An intrinsic size of zero or less (for example -1 for a color drawable) falls
                // back to normal measuring, which also avoids dividing by zero.
                if (d1 > 0) {
                    // The incoming width spec is kept and the height is forced exactly. For
                    // example, destW 300 with a 200x100 drawable gives a height of 150 plus
                    // padding.
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(paddingHeight + (int) (0.5 + destW * d.getIntrinsicHeight() / d1), MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (scaleHeight) {
                // Width follows the height and the drawable's aspect ratio
                final double d1 = d.getIntrinsicHeight();
                if (d1 > 0) {
                    // This mirrors the width case: the height spec is kept and the width is
                    // derived from destH.
                    super.onMeasure(MeasureSpec.makeMeasureSpec(paddingWidth + (int) (0.5 + destH * d.getIntrinsicWidth() / d1), MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
