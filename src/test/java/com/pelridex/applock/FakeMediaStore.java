/*
 * Answers the photo pickers' media queries with one fixed row and serves a photo file on demand.
 * query fills each requested column by its name, and openFile writes a fresh 30×30 PNG into the
 * cache directory on each call and returns a read-only descriptor for it. openTypedAssetFile
 * refuses any request that carries a size, so thumbnail loads fail. Inserts, updates and deletes
 * change nothing.
 */
package com.pelridex.applock;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's MediaStore ("media") for the photo pickers: one album "Camera" (bucket 7) with
 * photo 42, whose file is a small PNG. It keeps no thumbnails, so the grids show placeholders
 * (Robolectric's legacy graphics, which runs on every platform, has no ImageDecoder).
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Id placed in the _id column of the single row that every query returns.
     */
    static final long PHOTO_ID = 42;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor's columns follow the caller's projection, so each requested column gets a
        // value in the one row.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case "_id": row[i] = PHOTO_ID; break;
                case "bucket_id": row[i] = 7; break;
                case "bucket_display_name": row[i] = "Camera"; break;
                // Any column not named above reads as 0.
                default: row[i] = 0;
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The same cache file is rewritten on every open; a failed write is rethrown as
        // FileNotFoundException, the only checked exception openFile may throw.
        File photo = new File(getContext().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException {
        // A size in the options marks a thumbnail request; failing it makes the grids fall back to
        // placeholders, while other requests take the default path.
        if (opts != null && opts.containsKey(ContentResolver.EXTRA_SIZE)) {
            throw new FileNotFoundException("no thumbnail");
        }
        return super.openTypedAssetFile(uri, mimeType, opts);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports PNG, which matches the file that openFile writes.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
