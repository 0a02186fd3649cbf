/*
 * Drives the Gallery216060 screen under Robolectric, covering the thumbnail grid and ImageCache,
 * the tap into the viewer, and sharing through FileAssetProvider. It also covers setting a
 * wallpaper through the permission rationale, the set-as chooser, the system picker and
 * WallpaperManager. Each test gets a fresh activity from launch. The static, package-visible
 * helpers read assets, pick context menu entries, unwrap chooser intents and check the wallpaper
 * fallbacks.
 */
package com.mivorio.dev898163.app1027278;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    /**
     * Asset folder of the gallery's photos; asset and the content URIs below append file names to
     * it.
     */
    static final String DIR = "Gallery216060/gallery_1027278_898163_216060/";

    /**
     * Where an exported wallpaper is expected: a named folder inside the public Pictures
     * directory.
     */
    static File exported(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cars for GTA"), name);
    }

    private Application app;
    private Gallery216060 grid;
    private RecyclerView recycler;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        grid = Robolectric.buildActivity(Gallery216060.class).setup().get();
        recycler = (RecyclerView) grid.findViewById(R.id.recycler);
    }

    /**
     * Reads the stream to its end in 4096-byte chunks, then closes it.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(String name) throws Exception {
        return read(RuntimeEnvironment.getApplication().getAssets().open(DIR + name));
    }

    /** Long-presses the view and picks the context menu's entry with the given title. */
    static void pickFromContextMenu(android.view.View view, int titleId) {
        // performLongClick returns true only when the press was handled, and the cast below relies
        // on the context menu appearing as the latest AlertDialog.
        assertTrue(view.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = view.getContext().getString(titleId);
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // Entries are matched on their displayed text, so the title resource must equal the
            // menu item's title exactly. After the click, the main looper is idled so the chosen
            // action runs before this returns.
            if (title.equals(menu.getListView().getAdapter().getItem(i).toString())) {
                shadowOf(menu.getListView()).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu entry " + title);
    }

    /**
     * Asserts that the started intent is a chooser, checks the action of the intent it wraps, and
     * returns that wrapped intent.
     */
    static Intent chooserTarget(Intent chooser, String action) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    /**
     * With the permission and no chooser that can start, the system's wallpaper picker opens;
     * before Jelly Bean, which has none, WallpaperManager sets it and its broadcast brings the toast.
     */
    static void assertFallbacksSetTheWallpaper(Activity activity, Runnable setAsWallpaper) {
        Application app = activity.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // set-as chooser, which nothing resolves, cannot start; the picker registered next makes
        // ACTION_SET_WALLPAPER resolvable.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        setAsWallpaper.run();
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

        // SDK level 15 is below Jelly Bean, so WallpaperHelper.hasAlternativeHandler is false and
        // the photo goes to WallpaperManager instead. The finally block puts back level 35 even if
        // the call throws, so later tests run at that level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
        try {
            setAsWallpaper.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The toast comes from the app's reaction to the wallpaper-changed broadcast, which is
        // sent here by hand and delivered by idling the looper.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridShowsOneCellPerThumbnailLoadedThroughImageCache() throws Exception {
        // One cell per name in the index array, all laid out at once, so child i holds thumbnail
        // i.
        String[] thumbnails = app.getResources().getStringArray(R.array.Gallery216060_photo_index_files);
        assertEquals(thumbnails.length, recycler.getAdapter().getItemCount());
        assertEquals(thumbnails.length, recycler.getChildCount());
        assertEquals("Car Wallpapers", grid.getSupportActionBar().getTitle().toString());
        // Polls until the last thumbnail is cached. Each miss also queues another load, since
        // getDrawable loads whatever it lacks, and idling the looper runs the posted cache puts.
        for (int i = 0; i < 1000 && ImageCache.getInstance(app).getDrawable(DIR + thumbnails[thumbnails.length - 1], null) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // The same instance as the cache holds, together with a null tag, shows that
            // ThumbnailCallback set the view and cleared its tag.
            assertSame(ImageCache.getInstance(app).getDrawable(DIR + thumbnails[i], null), thumbnail.getDrawable());
            assertNull(thumbnail.getTag());
            assertEquals(96, thumbnail.getDrawable().getIntrinsicWidth());
        }
    }

    @Test
    public void lateThumbnailIsDroppedWhenTheViewWasRebound() {
        ImageView view = new ImageView(app);
        view.setTag("other.jpg");
        // The view's tag names another path, so the late drawable is not set and the tag stays as
        // it was.
        new ThumbnailCallback(view, "thumb.jpg").onLoaded(new android.graphics.drawable.BitmapDrawable());
        assertNull(view.getDrawable());
        assertEquals("other.jpg", view.getTag());
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() {
        recycler.getChildAt(2).performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery216060_Content.class.getName(), started.getComponent().getClassName());
        // The grid passes the cell position to Gallery216060_Content under the extra
        // index_position.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void shareFromContextMenuStreamsTheAssetThroughFileAssetProvider() throws Exception {
        pickFromContextMenu(recycler.getChildAt(1), R.string.photo_context_menu_share);
        // Child 1 is expected to show green.jpg. Its share goes out through a chooser wrapping
        // ACTION_SEND, with a URI built from the provider authority and the asset path.
        Intent share = chooserTarget(shadowOf(grid).getNextStartedActivity(), Intent.ACTION_SEND);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev898163.app1027278.provider.FileAssetProvider/" + DIR + "green.jpg",
                stream.toString());
        // Reading the stream back through the content resolver must give the asset's exact bytes.
        assertTrue(java.util.Arrays.equals(asset("green.jpg"), read(app.getContentResolver().openInputStream(stream))));
    }

    @Test
    public void fileAssetProviderServesAssetsToOtherApps() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Uri uri = Uri.parse("content://com.mivorio.dev898163.app1027278.provider.FileAssetProvider/" + DIR + "blue.jpg");
        // The type follows from the .jpg path. The typed descriptor and the one-row query then
        // serve the same asset's bytes, name, size, type and path.
        assertEquals("image/jpeg", resolver.getType(uri));
        assertTrue(java.util.Arrays.equals(asset("blue.jpg"),
                resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream().readAllBytes()));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("blue.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset("blue.jpg").length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals("blue.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
        // For an absent asset the query row has no size column, and opening it throws
        // FileNotFoundException whose message is the unable_to_open_file string filled with the
        // URI.
        Uri missing = Uri.parse("content://com.mivorio.dev898163.app1027278.provider.FileAssetProvider/none.jpg");
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    @Test
    public void setAsWallpaperAsksForStoragePermissionFirst() {
        // With a rationale due, the wallpaper entry first shows the explanation dialog. Its
        // positive button then asks for the permission with request code 2, which Robolectric
        // records as a started REQUEST_PERMISSIONS intent.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        pickFromContextMenu(recycler.getChildAt(0), R.string.photo_context_menu_wallpaper);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(grid).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering the grant by hand resumes the export and starts the set-as chooser.
        grid.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        chooserTarget(shadowOf(grid).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);
        assertTrue(exported("wallpaper.jpg").exists());
    }

    @Test
    public void setAsWallpaperExportsThePhotoAndStartsTheSetAsChooser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickFromContextMenu(recycler.getChildAt(3), R.string.photo_context_menu_wallpaper);
        // Child 3 is expected to show orange.jpg. Its bytes are copied to wallpaper.jpg, and a
        // MediaStore row is inserted with that file's path; the chooser's ACTION_ATTACH_DATA
        // carries a URI under the images content URI.
        Intent attach = chooserTarget(shadowOf(grid).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);
        File exported = exported("wallpaper.jpg");
        assertTrue(java.util.Arrays.equals(asset("orange.jpg"), read(new java.io.FileInputStream(exported))));
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(exported.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));
        assertEquals(shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // The next export takes the next free name; a row MediaStore already holds is used as it is.
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
            // The fake cursor reports a row, column 0 for every name and 7 for every int, so the
            // app reads an existing row with id 7.
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public int getInt(int column) { return 7; }
            @Override public void close() { }
        });
        pickFromContextMenu(recycler.getChildAt(3), R.string.photo_context_menu_wallpaper);
        assertTrue(exported("wallpaper1.jpg").exists());
        attach = chooserTarget(shadowOf(grid).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", attach.getData().toString());
    }

    @Test
    public void withoutChooserTheSystemPickerOrWallpaperManagerSetsIt() {
        // Runs the shared fallback check through the wallpaper entry of the first cell's context
        // menu.
        assertFallbacksSetTheWallpaper(grid, () -> pickFromContextMenu(recycler.getChildAt(0), R.string.photo_context_menu_wallpaper));
    }
}
