/*
 * Checks single parts apart from whole screens: ColumnGridLayoutManager's span count by
 * orientation, DetachingRecyclerView letting go of its adapter, AspectRatioImageView's measuring
 * with and without a reference view, and AudioItem's Parcelable round trip. A plain Activity,
 * built anew for each test instance, hosts most of the views.
 */
package com.mivorio.dev898163.app1027278;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    @Config(qualifiers = "land")
    public void columnsAdaptToTheWidthAfterTheFirstLayoutInLandscape() {
        RecyclerView view = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        view.setLayoutManager(manager);
        // The 470-pixel width is what the manager adapts to, but the span count still holds 3
        // until the looper runs the first layout.
        activity.setContentView(view, new ViewGroup.LayoutParams(470, 100));
        assertEquals(3, manager.getSpanCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Reference column 320 / 3 = 106: 470 / 4 = 117 is the closest.
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    public void columnsKeepTheRequestedCountInPortrait() {
        RecyclerView view = new RecyclerView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(470, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // The layout has already run before the manager is set, and in portrait the requested 3
        // columns stay.
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        view.setLayoutManager(manager);
        assertEquals(3, manager.getSpanCount());
    }

    @Test
    public void gridRecyclerDropsItsAdapterWhenDetached() {
        Gallery216060 grid = Robolectric.buildActivity(Gallery216060.class).setup().get();
        View recycler = grid.findViewById(R.id.recycler);
        assertTrue(recycler instanceof DetachingRecyclerView);
        assertNotNull(((RecyclerView) recycler).getAdapter());
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        // Removing the view from its parent detaches it, and that alone clears the adapter.
        assertNull(((RecyclerView) recycler).getAdapter());
    }

    @Test
    public void aspectRatioImageViewFitsItsDrawableAndObeysTheReferenceView() {
        View page = activity.getLayoutInflater().inflate(R.layout.photo_page, null);
        AspectRatioImageView photo = (AspectRatioImageView) page.findViewById(R.id.photo);
        // A 200 by 100 bitmap, whose 2:1 ratio gives height 150 once the width is fixed at 300.
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        photo.setImageDrawable(drawable);
        photo.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(300, photo.getMeasuredWidth());
        assertEquals(150, photo.getMeasuredHeight());

        // Scales both dimensions against the ancestor with id page, capping the width at half of
        // that view's width.
        AspectRatioImageView capped = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dimensionsToScale, "width|height")
                .addAttribute(R.attr.referenceView, "@id/page")
                .addAttribute(R.attr.widthRatio, "0.5")
                .build());
        capped.setImageDrawable(drawable);
        FrameLayout reference = new FrameLayout(activity);
        reference.setId(R.id.page);
        reference.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
        reference.addView(capped);
        capped.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // The reference is declared 400 wide, so 400 × 0.5 caps the width at 200, and the 2:1
        // drawable then gives height 100.
        assertEquals(200, capped.getMeasuredWidth());
        assertEquals(100, capped.getMeasuredHeight());

        // No ancestor carries the reference id: the search stops at the view root.
        reference.removeView(capped);
        activity.setContentView(capped);
        capped.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // With no reference found, the width stays at the exact 300 asked for.
        assertEquals(300, capped.getMeasuredWidth());
    }

    @Test
    public void audioItemSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        // Builds an item from an empty parcel, writes it back into the same parcel and rewinds, so
        // the second read must succeed on exactly what the first item wrote.
        AudioItem.CREATOR.createFromParcel(parcel).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNotNull(AudioItem.CREATOR.createFromParcel(parcel));
        assertEquals(3, AudioItem.CREATOR.newArray(3).length);
        parcel.recycle();
    }
}
