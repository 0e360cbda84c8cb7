/*
 * Wraps the video cache provider's playlists and members in static calls, and opens the dialogs
 * that start them. Every call goes through the ContentResolver, so the provider's notifications
 * reach open cursors, and playlist deletes rely on the provider to drop orphaned members. Member
 * ids are playlist_members row ids, distinct from the video ids they point at; toVideoCacheIds
 * maps the first to the second for the move and copy dialogs.
 */
package app.playlist.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.R;
import app.playlist.fragment.dialog.PlaylistRemoveDialogFragment;
import app.playlist.fragment.dialog.PlaylistRenameDialogFragment;
import app.playlist.fragment.dialog.PlaylistSelectDialogFragment;
import app.playlist.provider.VideoCacheContentProvider.Contract;

import static app.playlist.provider.VideoCacheContentProvider.getContentUri;

/**
 * Playlist operations on the video cache, and the popups that start them. Failures throw.
 */
public class PlaylistUtil {

    private static Uri playlistsUri(Context context) {
        return getContentUri(context, Contract.Playlists.CONTENT_URI);
    }

    private static Uri membersUri(Context context) {
        return getContentUri(context, Contract.Playlists.Members.CONTENT_URI);
    }

    /**
     * "_id IN (?,?,...)" with one placeholder a value.
     */
    private static String idsIn(String column, long[] ids) {
        // For column _id and three ids this gives "_id IN (?,?,?)", and args supplies the values
        // in the same order.
        String[] marks = new String[ids.length];
        java.util.Arrays.fill(marks, "?");
        return column + " IN (" + TextUtils.join(",", marks) + ")";
    }

    private static String[] args(long[] ids) {
        String[] result = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = String.valueOf(ids[i]);
        }
        return result;
    }

    /**
     * Returns the new playlist's row id, parsed from the uri that the provider's insert returns.
     */
    public static long create(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return ContentUris.parseId(context.getContentResolver().insert(playlistsUri(context), values));
    }

    public static void rename(Context context, long playlistId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The id uri makes the provider add an "_id = ?" clause, so the count is 1 when the
        // playlist exists and 0 when it does not.
        if (context.getContentResolver().update(ContentUris.withAppendedId(playlistsUri(context), playlistId),
                values, null, null) != 1) {
            throw new IllegalStateException("No playlist " + playlistId);
        }
    }

    /**
     * Deletes the playlists and their members.
     */
    public static void remove(Context context, long[] playlistIds) {
        // Deletes all the ids in one statement; ids with no playlist row just match nothing.
        context.getContentResolver().delete(playlistsUri(context), idsIn("_id", playlistIds), args(playlistIds));
    }

    /**
     * True when a playlist row with this id exists.
     */
    public static boolean canDeletePlaylist(Context context, long playlistId) {
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(playlistsUri(context), playlistId), new String[]{"_id"}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * A null projection yields every column in the provider's playlist map, thumbnail_url
     * included, sorted by id, which is creation order. The caller owns the cursor and must close
     * it.
     */
    public static Cursor openCursorForPlaylists(Context context) {
        return context.getContentResolver().query(playlistsUri(context), null, null, null, "_id");
    }

    /**
     * Appends the videos at the end of the playlist's play order.
     */
    public static void addVideos(Context context, long playlistId, long[] videoCacheIds) {
        ContentResolver resolver = context.getContentResolver();
        // Under DESC the highest play_order comes first, so the first row holds the end of the
        // playlist; an empty playlist starts from 0.
        Cursor cursor = resolver.query(membersUri(context), new String[]{"play_order"}, "playlist_id = ?",
                new String[]{String.valueOf(playlistId)}, "play_order DESC");
        int playOrder;
        try {
            playOrder = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
        // For example, if the highest play_order is 5, two videos get 6 and 7. Each insert is a
        // separate provider call and sends its own notifications.
        for (long videoCacheId : videoCacheIds) {
            ContentValues values = new ContentValues();
            values.put("playlist_id", playlistId);
            values.put("video_cache_id", videoCacheId);
            values.put("play_order", ++playOrder);
            resolver.insert(membersUri(context), values);
        }
    }

    /**
     * Deletes member rows by their own ids; the videos stay in the cache.
     */
    public static void removeFromPlaylist(Context context, long[] playlistsMemberIds) {
        context.getContentResolver().delete(membersUri(context), idsIn("_id", playlistsMemberIds),
                args(playlistsMemberIds));
    }

    /**
     * Moves a member from one 1-based position of its playlist to another; the other members keep
     * their order, and the play order is numbered anew from 1.
     */
    public static void changePlayOrder(Context context, long playlistsMemberId, int from, int to) {
        ContentResolver resolver = context.getContentResolver();
        // The subquery finds the member's playlist, so every member of that playlist comes back in
        // play order, and their ids form the list to reorder.
        Cursor cursor = resolver.query(membersUri(context), new String[]{"_id"},
                "playlist_id = (SELECT playlist_id FROM playlist_members WHERE _id = ?)",
                new String[]{String.valueOf(playlistsMemberId)}, "play_order");
        java.util.List<Long> ids = new java.util.ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        // Positions are 1-based, hence the minus one, and a position outside 1 to the member count
        // throws IndexOutOfBoundsException. For example, [a, b, c, d] with from 1 and to 3 becomes
        // [b, c, a, d].
        ids.add(to - 1, ids.remove(from - 1));
        // Every member is rewritten with one update each, so gaps left by removed members close
        // and play_order runs from 1 to n.
        for (int i = 0; i < ids.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("play_order", i + 1);
            resolver.update(ContentUris.withAppendedId(membersUri(context), ids.get(i)), values, null, null);
        }
    }

    private static long[] toVideoCacheIds(Context context, long[] playlistsMemberIds) {
        // The id is qualified because the member query joins videos, which also has an _id.
        // Results follow play order, not the order of the given ids.
        Cursor cursor = context.getContentResolver().query(membersUri(context), new String[]{"video_cache_id"},
                idsIn("playlist_members._id", playlistsMemberIds), args(playlistsMemberIds), "play_order");
        try {
            // The cursor's count sizes the array, so ids with no member row are left out rather
            // than filled with zeros.
            long[] result = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                result[i] = cursor.getLong(0);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    public static void openRenamePopup(Activity activity, FragmentManager fragmentManager, long playlistId) {
        PlaylistRenameDialogFragment.newInstance(playlistId).show(fragmentManager, "rename");
    }

    public static void openRemovePopup(Activity activity, FragmentManager fragmentManager, long[] playlistIds) {
        PlaylistRemoveDialogFragment.newInstance(playlistIds).show(fragmentManager, "remove");
    }

    /**
     * Asks for confirmation, then removes the members from their playlist.
     */
    public static void openRemoveFromPlaylistPopup(final Activity activity, FragmentManager fragmentManager,
                                                   final long[] playlistsMemberIds) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.playlist__remove_confirmation)
                .setMessage(R.string.playlist__remove_from_playlist_confirmation_message)
                .setPositiveButton(R.string.playlist__remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A failed delete shows a short error toast instead of escaping the click
                        // handler.
                        try {
                            removeFromPlaylist(activity, playlistsMemberIds);
                        } catch (Exception e) {
                            Toast.makeText(activity, R.string.playlist__error_remove_from_playlist, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.playlist__cancel, null)
                .show();
    }

    /**
     * toVideoCacheIds queries on the calling thread before the dialog opens; the dialog receives
     * both the video ids and the member ids.
     */
    public static void openMovePopup(Activity activity, FragmentManager fragmentManager, long[] playlistsMemberIds) {
        PlaylistSelectDialogFragment.newInstance(PlaylistSelectDialogFragment.ACTION_MOVE,
                toVideoCacheIds(activity, playlistsMemberIds), playlistsMemberIds).show(fragmentManager, "move");
    }

    public static void openCopyPopup(Activity activity, FragmentManager fragmentManager, long[] playlistsMemberIds) {
        PlaylistSelectDialogFragment.newInstance(PlaylistSelectDialogFragment.ACTION_COPY,
                toVideoCacheIds(activity, playlistsMemberIds), playlistsMemberIds).show(fragmentManager, "copy");
    }
}
