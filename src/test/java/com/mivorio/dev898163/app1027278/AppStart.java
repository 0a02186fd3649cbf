/*
 * Launches whatever activity the manifest marks as launcher and waits until every visible grid
 * cell shows its thumbnail. It then draws the window to a PNG and prints the toolbar title and the
 * number of thumbnails shown.
 */
package com.mivorio.dev898163.app1027278;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app (run with -Dtest=AppStart): the launcher screen, printed and drawn to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives the activity through create, start and resume, so the grid is laid out when
        // it returns.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        int shown = 0;
        // Polls at most 1000 times, sleeping 10 ms and idling the main looper on each pass so that
        // the thumbnails ImageCache posts get set. shown is recounted from zero on every pass, and
        // an empty grid skips the loop.
        for (int i = 0; i < 1000 && shown < grid.getChildCount(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = 0;
            for (int c = 0; c < grid.getChildCount(); c++) {
                if (((ImageView) grid.getChildAt(c).findViewById(R.id.thumbnail)).getDrawable() != null) shown++;
            }
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Thumbnails shown: " + shown);
    }
}
