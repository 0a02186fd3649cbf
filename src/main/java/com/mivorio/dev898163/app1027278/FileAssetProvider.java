/*
 * Serves app assets through a read-only content provider. Each method strips the leading slash
 * from the URI path and uses the rest as an asset name. The open methods return an AssetManager
 * descriptor for that asset, while query opens it only to read its length for a one-row cursor.
 * Every URI is reported as image/jpeg, and insert, update and delete change nothing.
 */
package com.mivorio.dev898163.app1027278;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Builds the text of the FileNotFoundException thrown by the open methods from a string
     * resource formatted with the URI.
     */
    private static String buildErrorMessage(final Uri uri) {
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        // Set once here and shared by the open and query calls.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public String getType(final Uri uri) {
        // Fixed for every URI, matching the MIME_TYPE value that query returns.
        return "image/jpeg";
    }

    /**
     * Writes are unsupported: delete and update report 0 rows, and insert returns null.
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        // Assets are served by openAssetFile and openTypedAssetFile, which do not call this
        // method.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        final String path = uri.getPath().substring(1); // Remove '/' from beginning of path
        if (path != null) {
            try {
                // An IOException from openFd, for example for a missing asset, is rethrown as
                // FileNotFoundException carrying the URI.
                return assetManager.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        }

        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
        final String path = uri.getPath().substring(1); // Remove '/' from beginning of path
        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        }

        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final String path = uri.getPath().substring(1); // Remove '/' from beginning of path
        // Stays 0 when the asset cannot be opened, which drops the SIZE column below.
        long fileSize = 0;
        if (path != null) {
            try {
                final AssetFileDescriptor afd = assetManager.openFd(path);
                if (afd != null) {
                    fileSize = afd.getLength();
                    // Only the length is needed, so the descriptor is closed at once, and close
                    // failures are ignored.
                    try {
                        afd.close();
                    } catch (final IOException e) {
                    }
                }
            } catch (final IOException e) {
            }
        }

        // With a known size, the columns are name, size, type and data; otherwise size is left
        // out. For the path /photos/a.jpg, the asset photos/a.jpg is measured and a.jpg fills both
        // the name and the data columns.
        String[] columns = fileSize == 0 ?
                new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} :
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};

        MatrixCursor cursor = new MatrixCursor(columns);
        final Object[] v = fileSize == 0 ?
                new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} :
                new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()};
        cursor.addRow(v);

        return cursor;
    }
}
