package com.app.slideshow.playlist;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.slideshow.SlideShowContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Imports an image: copies it from its source uri into the app's files and stores it.
 */
public class ImportTask {

    /** Where an image comes from. */
    public static class Source {
        final Uri uri;

        Source(Uri uri) {
            this.uri = uri;
        }
    }

    public interface Callback {
        /**
         * @param imageId the stored image's id, or -1 when the image can't be read
         */
        void onResult(long imageId);
    }

    private final Context context;

    public ImportTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public Source resolve(Uri source) {
        return new Source(source);
    }

    /**
     * Runs the import on the executor, or on the calling thread when it is null.
     */
    public void execute(Executor executor, final Source source, final Callback callback) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                callback.onResult(importImage(source));
            }
        };
        if (executor == null) {
            run.run();
        } else {
            executor.execute(run);
        }
    }

    private long importImage(Source source) {
        File dir = new File(context.getFilesDir(), "slideshow");
        File copy = new File(dir, UUID.randomUUID().toString());
        try (InputStream in = context.getContentResolver().openInputStream(source.uri)) {
            if (in == null) {
                return -1;
            }
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | SecurityException e) {
            copy.delete();
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("path", copy.getPath());
        values.put("source", source.uri.toString());
        return ContentUris.parseId(context.getContentResolver().insert(
                SlideShowContentProvider.getContentUri(context, SlideShowContentProvider.Image.class), values));
    }
}
