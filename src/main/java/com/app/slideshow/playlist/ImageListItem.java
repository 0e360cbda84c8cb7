/*
 * Builds an image list entry from the current row of a cursor. The cursor must hold _id, name and
 * image_count columns, or getColumnIndexOrThrow throws.
 */
package com.app.slideshow.playlist;

import android.database.Cursor;

/**
 * An image list as the list pages show it.
 */
public class ImageListItem {
    public long listId;
    public String name;
    public int imageCount;

    public static ImageListItem fromCursor(Cursor cursor) {
        ImageListItem item = new ImageListItem();
        item.listId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        item.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        item.imageCount = cursor.getInt(cursor.getColumnIndexOrThrow("image_count"));
        return item;
    }
}
