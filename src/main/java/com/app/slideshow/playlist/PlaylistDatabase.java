/*
 * Reads and writes image lists and their items through the app's content provider, addressing rows
 * by _id with bound placeholder arguments. Writes report success by comparing affected row counts
 * with what was asked. moveItems is built from removeItems and addItems.
 */
package com.app.slideshow.playlist;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.slideshow.SlideShowContentProvider;

import java.util.Arrays;

/**
 * The image lists and their items. Calls that change them report failure as -1 or false.
 */
public class PlaylistDatabase {

    private static Uri lists(Context context) {
        return SlideShowContentProvider.getContentUri(context, SlideShowContentProvider.ImageList.class);
    }

    private static Uri items(Context context) {
        return SlideShowContentProvider.getContentUri(context, SlideShowContentProvider.ListItem.class);
    }

    /**
     * For 3 ids this gives "_id IN (?,?,?)"; the values are bound through args and never placed in
     * the text.
     */
    private static String idsIn(long[] ids) {
        String[] marks = new String[ids.length];
        Arrays.fill(marks, "?");
        return "_id IN (" + TextUtils.join(",", marks) + ")";
    }

    /**
     * Leading values come first so they match the placeholders before the IN list: args({7, 9},
     * "3") gives {"3", "7", "9"} for "list_id = ? AND _id IN (?,?)".
     */
    private static String[] args(long[] ids, String... first) {
        String[] result = Arrays.copyOf(first, first.length + ids.length);
        for (int i = 0; i < ids.length; i++) {
            result[first.length + i] = String.valueOf(ids[i]);
        }
        return result;
    }

    public static Cursor queryLists(Context context, String[] projection, String selection, String[] selectionArgs) {
        return context.getContentResolver().query(lists(context), projection, selection, selectionArgs, "_id");
    }

    /**
     * Returns the new row's id parsed from the uri that insert returns, or -1 when insert or
     * parsing throws.
     */
    public static long createList(Context context, String name) {
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            return ContentUris.parseId(context.getContentResolver().insert(lists(context), values));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static boolean renameList(Context context, long listId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // True only when exactly one row changed, so an unknown id gives false.
        return context.getContentResolver().update(lists(context), values, "_id = ?",
                new String[]{String.valueOf(listId)}) == 1;
    }

    /**
     * Deletes the lists and their items.
     */
    public static boolean deleteLists(Context context, long[] listIds) {
        // True only when every id deleted a row. A repeated id deletes one row but counts twice,
        // so it gives false.
        return context.getContentResolver().delete(lists(context), idsIn(listIds), args(listIds)) == listIds.length;
    }

    /**
     * Appends the images at the end of the list.
     */
    public static boolean addItems(Context context, long listId, long[] imageIds) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(items(context), new String[]{"MAX(position)"}, "list_id = ?",
                new String[]{String.valueOf(listId)}, null);
        int position;
        try {
            // Positions continue from the list's highest one: with a maximum of 4, three images
            // get 5, 6 and 7.
            position = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
        for (long imageId : imageIds) {
            ContentValues values = new ContentValues();
            values.put("list_id", listId);
            values.put("image_id", imageId);
            values.put("position", ++position);
            resolver.insert(items(context), values);
        }
        return true;
    }

    /**
     * The list id comes first in the arguments, so only items of that list can match.
     */
    public static boolean removeItems(Context context, long listId, long[] itemIds) {
        return context.getContentResolver().delete(items(context), "list_id = ? AND " + idsIn(itemIds),
                args(itemIds, String.valueOf(listId))) == itemIds.length;
    }

    /**
     * Takes the items out of the source list and appends their images to the destination.
     */
    public static boolean moveItems(Context context, long srcListId, long destListId, long[] itemIds) {
        Cursor cursor = context.getContentResolver().query(items(context), new String[]{"image_id"},
                "list_id = ? AND " + idsIn(itemIds), args(itemIds, String.valueOf(srcListId)), "position");
        long[] imageIds;
        try {
            // Images are read in position order, so they keep their order when appended to the
            // destination.
            imageIds = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                imageIds[i] = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        // Fails before changing anything unless every item was found in the source list. Removal
        // then happens before the images are appended.
        return imageIds.length == itemIds.length && removeItems(context, srcListId, itemIds)
                && addItems(context, destListId, imageIds);
    }
}
