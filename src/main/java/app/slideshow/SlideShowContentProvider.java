/*
 * Stores the slideshow's data in one SQLite database behind a content provider, in image, image
 * list and list item tables. A uri's first path segment, the simple name of one of the inner
 * classes, selects the table through table(), and selections pass straight to SQLite. Queries of
 * lists and items read from subqueries that add a count or a joined path. Every write notifies the
 * three table uris, and each delete also drops items whose list is gone.
 */
package app.slideshow;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The slideshow's images (copies the app imported), image lists and their items, on SQLite. The
 * path of a uri names the table: one of the inner classes.
 */
public class SlideShowContentProvider extends ContentProvider {

    /** images(_id, path, source): an imported copy and where it came from */
    public static final class Image {
    }

    /** image_lists(_id, name); queries add image_count */
    public static final class ImageList {
    }

    /** list_items(_id, list_id, image_id, position); queries add the image's path */
    public static final class ListItem {
    }

    private SQLiteOpenHelper helper;

    public static Uri getContentUri(Context context, Class<?> table) {
        return Uri.parse("content://" + context.getPackageName() + ".slideshow/" + table.getSimpleName());
    }

    private static String table(Uri uri) {
        // Only the first segment counts, and it must match a class name exactly, case included;
        // any other name throws IllegalArgumentException.
        String name = uri.getPathSegments().get(0);
        if (name.equals(Image.class.getSimpleName())) {
            return "images";
        } else if (name.equals(ImageList.class.getSimpleName())) {
            return "image_lists";
        } else if (name.equals(ListItem.class.getSimpleName())) {
            return "list_items";
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "slideshow.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL, source TEXT)");
                db.execSQL("CREATE TABLE image_lists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
                db.execSQL("CREATE TABLE list_items (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER NOT NULL,"
                        + " image_id INTEGER NOT NULL, position INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table.equals("image_lists")) {
            // Reads see an image_count per list, counted from list_items, so a list with no items
            // shows 0.
            table = "(SELECT _id, name, (SELECT COUNT(*) FROM list_items WHERE list_id = image_lists._id)"
                    + " AS image_count FROM image_lists)";
        } else if (table.equals("list_items")) {
            // The item's _id is named outright because images also has an _id, and each item also
            // gets its image's path; items whose image row is missing drop out of the inner join.
            table = "(SELECT list_items._id AS _id, list_id, image_id, position, path FROM list_items"
                    + " JOIN images ON images._id = list_items.image_id)";
        }
        // Projection, selection and sort order apply to the subquery's columns, so they may name
        // image_count or path.
        Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes go to the base tables, where image_count and path do not exist.
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        notifyChanged();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The count covers only the uri's table and is taken before the sweep below.
        int count = db.delete(table(uri), selection, selectionArgs);
        // the items of a deleted list go with it
        db.execSQL("DELETE FROM list_items WHERE list_id NOT IN (SELECT _id FROM image_lists)");
        notifyChanged();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChanged();
        return count;
    }

    private void notifyChanged() {
        // All three uris are notified after any write, since an item change alters a list's
        // image_count and an image change can alter an item's path.
        for (Class<?> table : new Class<?>[]{Image.class, ImageList.class, ListItem.class}) {
            getContext().getContentResolver().notifyChange(getContentUri(getContext(), table), null);
        }
    }
}
