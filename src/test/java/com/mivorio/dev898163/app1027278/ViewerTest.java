/*
 * Robolectric tests for the photo viewer activity Gallery216060_Content, each run against a viewer
 * opened with the intent the grid activity starts when photo 2 is tapped. The tests cover the
 * first page and its Glide-loaded bitmap, the captions toggle across pages and recreation, sharing
 * through the content provider, the wallpaper flow with its permission request and fallbacks, the
 * missing wallpaper item on a limited device, and Up navigation. Asset reading, chooser
 * unwrapping, context-menu picking and the fallback checks come from GridTest helpers shared with
 * the grid's tests.
 */
package com.mivorio.dev898163.app1027278;

import static com.mivorio.dev898163.app1027278.GridTest.asset;
import static com.mivorio.dev898163.app1027278.GridTest.chooserTarget;
import static com.mivorio.dev898163.app1027278.GridTest.exported;
import static com.mivorio.dev898163.app1027278.GridTest.assertFallbacksSetTheWallpaper;
import static com.mivorio.dev898163.app1027278.GridTest.pickFromContextMenu;
import static com.mivorio.dev898163.app1027278.GridTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Set fresh by open() before each test.
     */
    private Application app;
    /**
     * Kept beside the activity so a test can recreate the viewer through the same controller.
     */
    private ActivityController<Gallery216060_Content> controller;
    private Gallery216060_Content viewer;

    /** Opens the viewer on photo 2 as a tap on the grid does. */
    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        Gallery216060 grid = Robolectric.buildActivity(Gallery216060.class).setup().get();
        grid.onPhotoClick(2);
        // Builds the viewer from the grid's own started intent, so it reads the position and
        // extras exactly as the grid sends them.
        controller = Robolectric.buildActivity(Gallery216060_Content.class, shadowOf(grid).getNextStartedActivity()).setup();
        viewer = controller.get();
        // Runs the work posted on the main looper during setup before any test looks at the pages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts the adapter's item for the position to PhotoViewerFragment and returns its view, where
     * callers look up the title, caption and photo.
     */
    private View page(Gallery216060_Content activity, int position) {
        return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.viewPager, position)).getView();
    }

    /**
     * True only when the title and the caption are both visible, so hiding either one makes it
     * false.
     */
    private static boolean captionsShown(View page) {
        return page.findViewById(R.id.title).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.caption).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensOnTheTappedPhotoWithTitleCaptionAndGlideLoadedPhoto() throws Exception {
        assertEquals(2, viewer.viewPager.getCurrentItem());
        View page = page(viewer, 2);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue placeholder photo, portrait", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Glide decodes off the main thread, so this polls up to 1000 times with 10 ms sleeps,
        // about ten seconds, idling the main looper each time so the decoded result can be set on
        // the view.
        for (int i = 0; i < 1000 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Casts the drawable's current state to GlideBitmapDrawable to reach the decoded bitmap.
        Bitmap bitmap = ((GlideBitmapDrawable) photo.getDrawable().getCurrent()).getBitmap();
        // The blue asset is portrait, so its height must exceed its width.
        assertTrue(bitmap.getHeight() > bitmap.getWidth());
        // GlideConfiguration, found through the manifest, asks for ARGB_8888 instead of Glide's RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());

        // Hides page 3's title before moving to it, so the check below passes only if selecting a
        // page makes its title and caption visible again.
        page(viewer, 3).findViewById(R.id.title).setVisibility(View.GONE);
        viewer.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Orange", ((TextView) page(viewer, 3).findViewById(R.id.title)).getText().toString());
        assertTrue(captionsShown(page(viewer, 3)));
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        Menu menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
        // The menu is inflated on the toolbar, so the items are looked up there.
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share).getIcon());

        shadowOf(viewer).clickMenuItem(R.id.captions);
        // A single click must hide the captions on every page from 1 to 3, not just the current
        // one.
        for (int i = 1; i <= 3; i++) assertFalse(captionsShown(page(viewer, i)));

        // Recreation saves and restores the activity's state, and the hidden captions must still
        // be hidden after it; a second click shows them again.
        Gallery216060_Content recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(captionsShown(page(recreated, 2)));
        shadowOf(recreated).clickMenuItem(R.id.captions);
        assertTrue(captionsShown(page(recreated, 2)));
    }

    @Test
    public void shareSendsACopyThroughFileProviderWrapper() throws Exception {
        pickFromContextMenu(page(viewer, 2).findViewById(R.id.photo), R.string.photo_context_menu_share);
        // chooserTarget unwraps the chooser and checks that the inner intent's action is
        // ACTION_SEND.
        Intent share = chooserTarget(shadowOf(viewer).getNextStartedActivity(), Intent.ACTION_SEND);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev898163.app1027278.provider", stream.getAuthority());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Bytes read back through the content resolver must equal the bundled asset.
        assertArrayEquals(asset("blue.jpg"), read(app.getContentResolver().openInputStream(stream)));

        shadowOf(viewer).clickMenuItem(R.id.share);
        chooserTarget(shadowOf(viewer).getNextStartedActivity(), Intent.ACTION_SEND);
    }

    @Test
    public void setAsWallpaperAsksForPermissionThenExportsAndStartsTheChooser() throws Exception {
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // Without the storage permission, the first click only requests it, with request code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // Empties the started-activity queue so the null check below sees only what the dialog
        // leads to.
        shadowOf(viewer).getNextStartedActivity();

        // With a rationale due, picking the item shows a dialog first; its negative button must
        // start nothing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        pickFromContextMenu(page(viewer, 2).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(viewer).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the result itself, so it is passed by hand with the same
        // request code 2 once the permission is granted.
        viewer.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        chooserTarget(shadowOf(viewer).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);
        assertArrayEquals(asset("blue.jpg"), read(new java.io.FileInputStream(exported("wallpaper.jpg"))));
        // A second export must not overwrite wallpaper.jpg; the check below expects
        // wallpaper1.jpg.
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        chooserTarget(shadowOf(viewer).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);
        assertTrue(exported("wallpaper1.jpg").exists());
    }

    @Test
    public void withoutChooserTheSystemPickerOrWallpaperManagerSetsIt() {
        // The shared helper runs the fallback paths, with a click on the menu item as the trigger.
        assertFallbacksSetTheWallpaper(viewer, () -> shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
    }

    @Test
    public void limitedDeviceOffersNoWallpaper() {
        // The Amazon manufacturer together with KITKAT makes the device limited.
        ShadowBuild.setManufacturer("Amazon");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        ActivityController<Gallery216060_Content> limited;
        try {
            limited = Robolectric.buildActivity(Gallery216060_Content.class, viewer.getIntent());
        } finally {
            // SDK_INT is KITKAT only while the activity object is built, and finally resets it to
            // 35 even if building throws; setup() and the menu creation run after the reset.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        Menu menu = ((Toolbar) limited.setup().get().findViewById(R.id.toolbar)).getMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
    }

    @Test
    public void upReturnsToTheGridWhichHasNoUp() {
        ActionBar bar = viewer.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up must start the grid and finish the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertEquals(Gallery216060.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());

        Gallery216060 grid = Robolectric.buildActivity(Gallery216060.class).setup().get();
        // The grid is the top screen, so its action bar must not show the Up arrow.
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
