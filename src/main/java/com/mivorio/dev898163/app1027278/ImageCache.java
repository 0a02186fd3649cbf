package com.mivorio.dev898163.app1027278;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails decoded from the assets, kept in memory by path. A missing one is loaded off the
 * main thread and handed to its callback on the main thread.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final Resources resources;
    private final LruCache<String, BitmapDrawable> cache;
    /**
     * One worker thread, so loads run one at a time in the order they were requested.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(Context context) {
        resources = context.getApplicationContext().getResources();
        // An eighth of the memory the app may use, counted in kilobytes.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // One kilobyte is added to every entry, so even a tiny bitmap counts: 2048 bytes
                // counts as 3.
                return drawable.getBitmap().getByteCount() / 1024 + 1;
            }
        };
    }

    /**
     * Synchronized so only one cache is built; the first caller's context fixes the resources for
     * the whole process.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable, else null, and the loaded drawable reaches the callback later.
     */
    public BitmapDrawable getDrawable(final String path, final ThumbnailCallback callback) {
        // A path asked for twice before its load ends is decoded twice, and the later put replaces
        // the earlier drawable.
        final BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; only the result is handed to the main thread.
                final BitmapDrawable drawable = load(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null) {
                            // Written only on the main thread, and only for a drawable that
                            // loaded, so a failed path is tried again on the next request.
                            cache.put(path, drawable);
                        }
                        if (callback != null) {
                            // The callback also gets null when the asset is missing or cannot be
                            // decoded.
                            callback.onLoaded(drawable);
                        }
                    }
                });
            }
        });
        // Null means the load is queued, and the drawable arrives only through the callback.
        return null;
    }

    private BitmapDrawable load(String path) {
        // The stream is closed whether decoding succeeds or fails.
        try (InputStream in = resources.getAssets().open(path)) {
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            return null;
        }
    }
}
