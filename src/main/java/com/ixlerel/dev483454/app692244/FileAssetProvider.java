/*
 * Serves files bundled in the app's assets through a content provider. The URI path, minus its
 * leading slash, names the asset. openAssetFile opens it through the AssetManager set in onCreate,
 * and openTypedAssetFile routes there too. query opens the same asset only to learn its length,
 * then builds a one-row cursor of metadata. Every URI is typed as JPEG. Insert, update and delete
 * change nothing, and openFile returns no descriptor.
 */
package com.ixlerel.dev483454.app692244;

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

/**
 * Provides a way for between-application access to local file assets.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Null until onCreate runs; every read goes through it.
     */
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {

        assetManager = getContext().getAssets();

        return true;
    }

    @Override
    public String getType(final Uri uri) {
        // Fixed for every URI, whatever the asset's extension.
        return "image/jpeg";
    }

    /**
     * Returns a file descriptor for the asset named by the path-component of the uri.
     * @param uri A URI whose path names the asset
     * @return A file descriptor for the asset named in the uri
     * @throws FileNotFoundException if the asset cannot be opened
     */
    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {

        // Drops the leading slash so the path is relative to the assets root, e.g. "/img/a.jpg"
        // becomes "img/a.jpg".
        final String fileLocation = uri.getPath().substring(1);

        if (fileLocation != null) {
            try {
                // openFd only succeeds for assets stored uncompressed; a compressed asset throws,
                // and that surfaces as FileNotFoundException.
                return assetManager.openFd(fileLocation);
            } catch (final IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        }

        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
        // The MIME filter and options are ignored; content is served the same way as an untyped
        // open.
        return openAssetFile(uri, null);
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    /**
     * Returns MetaData which includes DISPLAY_NAME and, when known, SIZE
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection,
                        final String selection, final String[] selectionArgs,
                        final String sortOrder) {

        // Stays 0 when the asset cannot be opened, and also for an empty asset; both cases drop
        // the SIZE column below.
        long length = 0;

        final String fileLocation = uri.getPath().substring(1);

        if (fileLocation != null) {
            AssetFileDescriptor fd = null;
            try {
                // Opened only to read the length; the finally block closes it even if getLength
                // fails.
                fd = assetManager.openFd(fileLocation);
                if (fd != null) {
                    length = fd.getLength();
                }
            } catch (final IOException e) {
                // skip
            } finally {
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (final IOException e) {
                    //Ignore
                }
            }
        }

        final String[] columnNames;
        // A 2048-byte asset at "/img/a.jpg" yields four columns and the row ["a.jpg", 2048,
        // "image/jpeg", "a.jpg"]; an unreadable one yields three columns without SIZE.
        if (length == 0) {
            columnNames = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Images.Media.DATA };
        } else {
            columnNames = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Images.Media.DATA };
        }

        final MatrixCursor cursor = new MatrixCursor(columnNames);
        if (length == 0) {
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });
        }

        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values,
                      final String selection, final String[] selectionArgs) {
        return 0;
    }

    private static String buildErrorMessage(final Uri uri) {
        // Formats the unable_to_open_file string resource with the URI as its argument.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
