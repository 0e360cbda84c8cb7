/*
 * Answers MediaStore queries with fixed rows so that screens listing device media have content
 * under Robolectric. A URI whose path contains /video/ yields three video rows, and every other
 * URI yields two image rows, each with only _ID and TITLE. openFile copies the bundled thumbnail
 * into the cache directory under the URI's last path segment and opens that copy read-only, so
 * every image reads as the same PNG. Inserts, updates and deletes change nothing.
 */
package app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The device's videos and images: the host's MediaStore, which Robolectric lacks. Each image is a
 * small PNG.
 */
public class DeviceMedia extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Projection, selection and sort are ignored, so callers always get both columns and all
        // rows, in this order.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE});
        if (uri.getPath().contains("/video/")) {
            cursor.addRow(new Object[]{11, "Beach"});
            cursor.addRow(new Object[]{12, "Mountain"});
            cursor.addRow(new Object[]{13, "River"});
        } else {
            cursor.addRow(new Object[]{21, "Sunrise"});
            cursor.addRow(new Object[]{22, "Sunset"});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The cache file is named by the last path segment, so a URI ending in /21 writes file 21;
        // opening it again overwrites that file.
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file);
             InputStream png = getContext().getResources().openRawResource(R.drawable.playlist__thumbnail)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = png.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Rewrapped because openFile's signature only allows FileNotFoundException.
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
