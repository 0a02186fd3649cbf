/*
 * Shows a grid of photo thumbnails bundled in the app's assets and lets the user open a photo, set
 * it as wallpaper or share it. A tap reaches onPhotoClick through PhotoClickListener with the
 * adapter position. A long press builds a context menu whose group ID picks the action and whose
 * item ID carries the position. A wallpaper request first passes the storage-permission check,
 * keeps the position in pendingItemId, and may resume in onRequestPermissionsResult.
 * setAsWallpaper then copies the asset to public Pictures, registers it with MediaStore and offers
 * a "set as" chooser, with a direct WallpaperManager write as fallback whose success
 * WallpaperReceiver reports through wallpaperPending.
 */
package com.mivorio.dev898163.app1027278;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery216060 extends MivorioActivity implements PhotoClickListener {
    /**
     * Both flags are static so the static PhotoViewHolder can read them too; they decide whether a
     * long press gets a context menu and which entries it holds.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class is loaded; on a device DeviceSupport reports as limited, the
     * wallpaper menu entry is not added and setAsWallpaper returns at once.
     */
    private static boolean wallpaperEnabled = !DeviceSupport.isLimitedDevice();

    /**
     * Shared by every instance of this screen; isParentReachable asks it whether the parent screen
     * can be reached.
     */
    private static MivorioActivity.ParentHelper parentHelper = new MivorioActivity.ParentHelper();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code used by the explanation dialog's permission request; onRequestPermissionsResult
     * acts only on 2, so this value must stay in step with the literal 2 used in the other
     * request.
     */
    int requestCode;
    /**
     * -1 means no theme has been resolved yet; onCreate fills it from ThemeResolver only in that
     * case.
     */
    int themeId = -1;
    private int lastIndex = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by
     * WallpaperReceiver, so only wallpaper changes started from here produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Square thumbnail edge in pixels and number of grid columns, both computed from the display
     * size in onCreate.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 0 selects a vertical list and 1 a grid; onCreate adds grid spacing only for 1.
     */
    private int layoutType = 1;

    /**
     * Adapter position whose wallpaper action waits while the storage permission is requested;
     * read back in onRequestPermissionsResult.
     */
    private int pendingItemId;

    private Uri resolveWallpaperUri(int i_photo, boolean b_wallpaper) {
        String s_photoFile = "";
        String s_saveDir = "";
        String s_extension = "";
        String s_suggestedName = "";

        File dir = null;
        File file = null;
        Uri uri = null;

        s_photoFile = photoPath(i_photo);
        if (s_photoFile != "") {
            Uri source = Uri.parse(s_photoFile);
            if (source != null) {
                s_suggestedName = source.getLastPathSegment();
                s_extension = s_suggestedName.substring(s_suggestedName.lastIndexOf("."));
                if (b_wallpaper) {
                    if (s_suggestedName != null && !"".equals(s_suggestedName)) {
                        s_extension = s_suggestedName.substring(s_suggestedName.lastIndexOf("."));
                        s_suggestedName = "wallpaper";
                    } else {
                        s_extension = ".jpg";
                        s_suggestedName = "wallpaper";
                    }
                } else {
                    if (s_suggestedName == null || "".equals(s_suggestedName)) {
                        s_extension = ".jpg";
                        s_suggestedName = "image";
                    }
                }
                // API 8 introduced getExternalStoragePublicDirectory; older releases build the
                // same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Cars for GTA");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Cars for GTA");
                }
                // Creates missing parent folders so the copy below has a place to go; if this
                // fails it shows up later as an IOException from opening the output file.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                s_saveDir = dir.getAbsolutePath();
                if (s_saveDir != null) {
                    // Picks a name not yet on disk, so an earlier copy is never overwritten.
                    s_saveDir = uniqueFileUri(s_saveDir, s_suggestedName, s_extension);
                }
                if (s_saveDir != null) {
                    uri = Uri.parse(s_saveDir);
                    if (uri != null) {
                        // The Uri uses the file scheme, so getPath yields the plain filesystem
                        // path for the File.
                        file = new File(uri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the APK; a compressed
                        // asset throws IOException, which is caught below before any copy is made.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(s_photoFile);
                        copyAsset(afd, file);

                        // Asks the media scanner to index the new file so galleries, and the
                        // MediaStore lookup in setImageFile, can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return uri;
    }

    private static String uniqueFileUri(String baseName, String name, String extension) {
        int i = 0;
        String fileName = name + extension;
        File file = new File(baseName, fileName);
        while (file.exists()) {
            i++;
            fileName = name + i + extension;
            file = new File(baseName, fileName);
        }
        return "file://" + baseName + File.separator + fileName;
    }

    /**
     * Streams the whole asset into file through an 8 KB buffer, replacing any existing content;
     * both streams are closed in finally, and any IOException is printed and rethrown to the
     * caller.
     */
    private static void copyAsset(AssetFileDescriptor afd, File file) throws IOException {
        byte[] scratch = new byte[8192];
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int n;
            while ((n = in.read(scratch)) != -1) {
                out.write(scratch, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to the asset path of its full-size photo from
     * Gallery216060_photo_files; an empty array entry yields an empty string, which each caller in
     * this class checks before using the path. A position beyond the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String photoPath(int i) {
        String s_array[] = getResources().getStringArray(R.array.Gallery216060_photo_files);
        if (!s_array[i].isEmpty()) {
            return "Gallery216060/gallery_1027278_898163_216060/" + s_array[i];
        } else {
            return "";
        }
    }

    /**
     * Sets the photo at position i_pos as wallpaper by one of two routes. On Gingerbread and
     * later, or when WallpaperHelper prefers a chooser, the photo is copied to public storage,
     * given a MediaStore content Uri and offered to other apps through an ACTION_ATTACH_DATA
     * chooser; on older releases the asset stream goes straight to WallpaperManager.
     */
    private void setAsWallpaper(int i_pos) {
        String s_path = "";

        if (!wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                || WallpaperHelper.prefersChooser()) {
            if (wallpaperEnabled) {
                s_path = photoPath(i_pos);
                if (s_path != "") {
                    Uri uri = resolveWallpaperUri(i_pos, wallpaperEnabled);
                    File file = new File(uri.getPath());
                    // Other apps receive a content Uri rather than the file path; if no MediaStore
                    // entry can be found or created, no chooser is shown.
                    Uri u = setImageFile(file);
                    if (u != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(u, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the app picked in the chooser read the image through the content
                        // Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        final Intent chooser = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // Reached only when no installed app can handle the chooser; the
                            // direct WallpaperManager write below is the last resort.
                            if (WallpaperHelper.hasAlternativeHandler()) {
                                WallpaperHelper.openAlternativeHandler(this);
                            } else {
                                try {
                                    if (s_path != "") {
                                        try {
                                            // Raised before the write so the
                                            // ACTION_WALLPAPER_CHANGED broadcast that follows is
                                            // recognised by WallpaperReceiver as coming from this
                                            // screen.
                                            wallpaperPending = true;
                                            InputStream ims = getResources().getAssets().open(s_path);

                                            WallpaperManager manager = WallpaperManager.getInstance(this);

                                            // Applies the asset bytes directly; the stream is
                                            // closed only after this call returns normally.
                                            manager.setStream(ims);
                                            ims.close();
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Pre-Gingerbread route: no copy and no chooser, the asset is applied directly and
            // success is reported later by WallpaperReceiver.
            s_path = photoPath(i_pos);
            if (s_path != "") {
                try {
                    wallpaperPending = true;
                    InputStream ims = getResources().getAssets().open(s_path);

                    WallpaperManager manager = WallpaperManager.getInstance(this);

                    manager.setStream(ims);
                    ims.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e1) {
                    // Clearing the flag on failure keeps a later, unrelated wallpaper change from
                    // showing the success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns a MediaStore images content Uri for file: an existing row whose DATA column equals
     * the absolute path is reused by its _ID, otherwise a new row is inserted when the file
     * exists. Returns null when neither applies, and the cursor is closed whenever the query
     * returned one.
     */
    private Uri setImageFile(File file) {
        String filePath = file.getAbsolutePath();
        Uri uri = null;
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            // For an _ID of 42 this gives the images external content Uri followed by /42.
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    @Override
    public final void onPhotoClick(int pos) {
        try {
            Class clazz = Class.forName("com.mivorio.dev898163.app1027278.Gallery216060_Content");
            Intent intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", pos);
            Navigator.start(this, intent);
        } catch (ClassNotFoundException cnfe) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery216060_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The group ID tells which context menu action was selected;
        // the item ID is the position of the photo.
        String s_url = "";

        // An item ID of -1 means RecyclerView had no adapter position (NO_POSITION) when the menu
        // was built, so there is no photo to act on.
        switch (item.getItemId()) {
            case -1:
                // Not a photo item, let the superclass handle it.
                return super.onContextItemSelected(item);
            default:
                // Group IDs match onCreateContextMenu: 1 is wallpaper and 3 is share, while 2 is
                // accepted but does nothing. Each case that breaks out reaches the final return
                // true, so the menu event is consumed even when no action ran.
                switch (item.getGroupId()) {
                    case 1:
                        if (wallpaperEnabled) {
                            // Request permission for Android 6.x and above
                            requestCode = 2;
                            // Used for completing wallpaper set if the permission is granted
                            pendingItemId = item.getItemId();
                            // The storage permission is checked because setAsWallpaper writes a
                            // copy into public Pictures before offering it.
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Should we show an explanation?
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    String message = getString(R.string.file_save_permission_request);

                                    /**
                                     * Request the permission once the user confirms the explanation
                                     */
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery216060.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            requestCode);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    };
                                    // Explain the importance of the permission
                                    android.support.v7.app.AlertDialog.Builder a_alert = new android.support.v7.app.AlertDialog.Builder(this);
                                    a_alert.setMessage(message)
                                            .setPositiveButton(android.R.string.ok, listener)
                                            .setNegativeButton(android.R.string.cancel, listener)
                                            .create()
                                            .show();
                                    // Consumes the event; the permission request, and with it the
                                    // wallpaper, waits for the dialog's OK button.
                                    return true;
                                } else {
                                    // No explanation needed; request the permission
                                    ActivityCompat.requestPermissions(this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            2);
                                    // Completion continues in onRequestPermissionsResult under
                                    // request code 2, which must match the case handled there.
                                    return true;
                                }
                            } else {
                                // Set the wallpaper if the permissions are already granted
                                setAsWallpaper(pendingItemId);
                                break;
                            }
                        } else {
                            break;
                        }
                    case 2:
                        break;
                    case 3:
                        // share a photo
                        if (shareEnabled) {
                            Intent i_share = null;

                            if (shareEnabled) {
                                i_share = new Intent(Intent.ACTION_SEND);
                                i_share.setType("image/jpeg");
                                s_url = photoPath(item.getItemId());
                                if (s_url != "") {
                                    // The stream Uri is the app's FileAssetProvider authority
                                    // followed by the asset path, so no file is written before
                                    // sharing.
                                    i_share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" +
                                            "com.mivorio.dev898163.app1027278" + ".provider.FileAssetProvider" +
                                            "/" + s_url));
                                    i_share = Intent.createChooser(i_share, getString(R.string.share_using));
                                } else {
                                    // An empty photo entry leaves nothing to share; the action
                                    // then falls through to return true.
                                    i_share = null;
                                }
                            }
                            if (i_share != null) {
                                startActivity(i_share);
                                return true;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    default:
                        return super.onContextItemSelected(item);
                }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IntentFilter i_filter;

        super.onCreate(savedInstanceState);
        // setup intent filter for wallpaper message
        i_filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered right after the base setup so the receiver is listening before any wallpaper
        // action can start.
        registerReceiver(wallpaperReceiver, i_filter);

        if (themeId == -1) {
            themeId = ThemeResolver.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery216060_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Aims for about three thumbnails across the shorter side, then rounds the column
            // count up so the tiles fill the width exactly. On a 1000 by 1200 display: itemSize is
            // min(333, 400) = 333, spanCount is 1000/333 = 3, the exact ratio 3.003 is larger so
            // spanCount becomes 4, and itemSize is recomputed as 1000/4 = 250.
            itemSize = Math.min(d.getWidth() / 3, d.getHeight() / 3);
            spanCount = d.getWidth() / itemSize;
            if (spanCount < (double) d.getWidth() / itemSize) spanCount++;
            itemSize = d.getWidth() / spanCount;
            // Adapter changes do not resize the RecyclerView itself, which lets it skip measuring
            // its own size again.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the final itemSize so each holder can size its ImageView as a
            // square of that edge.
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }
        // Loads the content banner into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 2, the wallpaper permission, is handled here; any other code goes to
        // the base activity. An empty grantResults means the request was cancelled, so nothing
        // happens and pendingItemId keeps its value.
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Set the wallpaper, permission was granted
                    setAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one thumbnail per entry in Gallery216060_photo_index_files, loaded through the
     * shared ImageCache; wallpaper and share resolve the same position through photoPath, which
     * reads Gallery216060_photo_files instead.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;

        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery216060_photo_index_files;
        private PhotoClickListener clickListener;
        private int itemSize;

        public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoFilesArrayId);
            this.itemSize = size;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            PhotoViewHolder photoHolder = null;
            ThumbnailCallback callback;
            String path;

            photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    // Same asset folder as photoPath, but the file name comes from the thumbnail
                    // array.
                    path = "Gallery216060/gallery_1027278_898163_216060/" + this.photoFiles[i];
                    // use the imageCache to populate the thumbnail; if it is not cached yet,
                    // the callback updates the thumbnail once the asset is loaded
                    callback = new ThumbnailCallback(photoHolder.thumbnail, path);
                    // On a cache hit the drawable is applied at once and the tag cleared; on a
                    // miss the tag stays set to this path and the thumbnail is left to the
                    // callback.
                    photoHolder.thumbnail.setTag(path);
                    BitmapDrawable d = this.imageCache.getDrawable(path, callback);
                    if (d != null) {
                        // image was found in cache
                        photoHolder.thumbnail.setImageDrawable(d);
                        // clean up the Tag now that no callback is needed
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one grid cell; every holder gets the same itemSize and click listener.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, itemSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                        View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int size,
                                   PhotoClickListener listener) {
                super(itemView);
                this.clickListener = listener;
                itemView.setOnClickListener(this);
                // When neither action is enabled no context menu listener is attached, so a long
                // press opens no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                // Forces the thumbnail into a square of size pixels on each side.
                if (this.thumbnail != null) this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    int position = getAdapterPosition();
                    this.clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item ID and the action becomes the group
                // ID, which is how onContextItemSelected tells both apart.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED; it shows the success toast only when wallpaperPending
     * was set by a direct write from this screen, then clears the flag so one change yields one
     * toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
