/*
 * Copies a playlist's _id and name out of a cursor's current row; a missing column throws
 * IllegalArgumentException.
 */
package app.playlist.entity;

import android.database.Cursor;

/**
 * A playlist row.
 */
public class Playlist {
    public long id;
    public String name;

    public static Playlist createFromCursor(Cursor cursor) {
        Playlist playlist = new Playlist();
        playlist.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        playlist.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        return playlist;
    }
}
