/*
 * Exercises the playlist dialog fragments and PlaylistUtil against VideoCacheContentProvider
 * inside a plain FragmentActivity. Each test seeds playlists and videos, opens a dialog, acts on
 * it through the Screens helpers, then reads playlists and members straight from the provider to
 * check what was stored. Playlists come back in _id order and members in play_order, so the
 * expected lists follow creation order and play order. insertVideo is shared with
 * PlaylistScreensTest to seed videos.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.Screens.click;
import static app.Screens.latestDialog;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import app.playlist.fragment.dialog.PlaylistCreateDialogFragment;
import app.playlist.fragment.dialog.PlaylistRemoveDialogFragment;
import app.playlist.fragment.dialog.PlaylistSelectDialogFragment;
import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.util.PlaylistUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDialogsTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // its fragment manager.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Inserts a video with the given title and a file URI built from it, and returns the id parsed
     * from the inserted row's URI.
     */
    static long insertVideo(android.content.Context context, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("uri", "file:///videos/" + title + ".mp4");
        return android.content.ContentUris.parseId(context.getContentResolver().insert(
                VideoCacheContentProvider.getContentUri(context, VideoCacheContentProvider.Contract.Videos.CONTENT_URI), values));
    }

    /**
     * Collects one column from a provider path, sorting by _id for playlists and by play_order for
     * any other path, which fixes the order the assertions compare.
     */
    private List<String> query(String path, String column, String selection, String... args) {
        Cursor cursor = activity.getContentResolver().query(VideoCacheContentProvider.getContentUri(activity, path),
                null, selection, args, path.equals("playlists") ? "_id" : "play_order");
        List<String> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return result;
    }

    private List<String> playlistNames() {
        return query("playlists", "name", null);
    }

    private List<String> memberTitles(long playlistId) {
        return query("playlists/members", "title", "playlist_id = ?", String.valueOf(playlistId));
    }

    private void enterName(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(app.R.id.playlist_name)).setText(name);
    }

    @Test
    public void createStoresThePlaylistAndRejectsAnEmptyName() {
        PlaylistCreateDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "create");
        AlertDialog dialog = latestDialog();
        // First click with no name: the assertions require an error on the field, the dialog still
        // showing and no playlist stored.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(app.R.string.playlist__enter_playlist_name),
                ((EditText) dialog.findViewById(app.R.id.playlist_name)).getError().toString());
        assertTrue(dialog.isShowing());
        assertTrue(playlistNames().isEmpty());

        // With a name, the same dialog must close and leave exactly one playlist.
        enterName(dialog, "Favourites");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(java.util.Arrays.asList("Favourites"), playlistNames());
    }

    @Test
    public void renameIsPrefilledAndAnEmptyNameRenamesNothing() {
        long id = PlaylistUtil.create(activity, "Old");
        PlaylistUtil.openRenamePopup(activity, activity.getSupportFragmentManager(), id);
        AlertDialog dialog = latestDialog();
        // The rename dialog opens filled with the current name; clearing it and confirming must
        // keep "Old" rather than store an empty name.
        assertEquals("Old", ((EditText) dialog.findViewById(app.R.id.playlist_name)).getText().toString());
        enterName(dialog, "");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(java.util.Arrays.asList("Old"), playlistNames());

        PlaylistUtil.openRenamePopup(activity, activity.getSupportFragmentManager(), id);
        dialog = latestDialog();
        enterName(dialog, "New");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(java.util.Arrays.asList("New"), playlistNames());
    }

    @Test
    public void removeListsTheNamesAndDeletesPlaylistsWithTheirMembers() {
        long a = PlaylistUtil.create(activity, "A");
        long b = PlaylistUtil.create(activity, "B");
        PlaylistUtil.create(activity, "C");
        // Only A gets a member, so the later member check shows that removing A also removed its
        // membership rows.
        PlaylistUtil.addVideos(activity, a, new long[]{insertVideo(activity, "v1")});
        PlaylistUtil.openRemovePopup(activity, activity.getSupportFragmentManager(), new long[]{a, b});
        AlertDialog dialog = latestDialog();
        // The message must end with the chosen names after a blank line, one per line, here A then
        // B.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\n\nA\nB"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(java.util.Arrays.asList("C"), playlistNames());
        assertTrue(memberTitles(a).isEmpty());

        // An empty id array must not leave a dialog: a toast asks to select a playlist and no
        // fragment remains under the tag.
        PlaylistRemoveDialogFragment.newInstance(new long[0]).show(activity.getSupportFragmentManager(), "remove");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(app.R.string.playlist__select_playlist), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("remove"));
    }

    @Test
    public void selectDialogAddsMovesCopiesAndCreates() {
        long source = PlaylistUtil.create(activity, "Source");
        long dest = PlaylistUtil.create(activity, "Dest");
        long v1 = insertVideo(activity, "v1");
        long v2 = insertVideo(activity, "v2");

        // Item 0 is expected to be Source, the first playlist created, so v1 and v2 are added to
        // it in that order.
        PlaylistSelectDialogFragment.newInstance(new long[]{v1, v2}).show(activity.getSupportFragmentManager(), "add");
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals(java.util.Arrays.asList("v1", "v2"), memberTitles(source));

        // Copy and move take member rows, not videos, so the _id of Source's first member (v1) is
        // read directly.
        long[] memberIds = new long[1];
        Cursor cursor = activity.getContentResolver().query(VideoCacheContentProvider.getContentUri(activity,
                "playlists/members"), null, "playlist_id = ?", new String[]{String.valueOf(source)}, "play_order");
        cursor.moveToFirst();
        memberIds[0] = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        cursor.close();

        PlaylistUtil.openCopyPopup(activity, activity.getSupportFragmentManager(), memberIds);
        // Item 1 is Dest; copying must leave Source unchanged.
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals(java.util.Arrays.asList("v1"), memberTitles(dest));
        assertEquals(java.util.Arrays.asList("v1", "v2"), memberTitles(source));

        PlaylistUtil.openMovePopup(activity, activity.getSupportFragmentManager(), memberIds);
        // Moving the same member to Dest gives Dest a second v1 and takes it out of Source,
        // leaving v2.
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals(java.util.Arrays.asList("v1", "v1"), memberTitles(dest));
        assertEquals(java.util.Arrays.asList("v2"), memberTitles(source));

        PlaylistSelectDialogFragment.newInstance(new long[]{v2}).show(activity.getSupportFragmentManager(), "add");
        // The select dialog's positive button opens the create dialog; naming the playlist Fresh
        // creates a third playlist, which gets v2.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog create = latestDialog();
        enterName(create, "Fresh");
        click(create, DialogInterface.BUTTON_POSITIVE);
        assertEquals(java.util.Arrays.asList("Source", "Dest", "Fresh"), playlistNames());
        // dest + 1 relies on playlist ids being assigned consecutively, so Fresh's id directly
        // follows Dest's.
        assertEquals(java.util.Arrays.asList("v2"), memberTitles(dest + 1));
    }

    @Test
    public void changePlayOrderKeepsTheOthersInOrder() {
        long list = PlaylistUtil.create(activity, "L");
        long[] videos = {insertVideo(activity, "a"), insertVideo(activity, "b"), insertVideo(activity, "c"),
                insertVideo(activity, "d")};
        PlaylistUtil.addVideos(activity, list, videos);
        Cursor cursor = activity.getContentResolver().query(VideoCacheContentProvider.getContentUri(activity,
                "playlists/members"), null, "playlist_id = ?", new String[]{String.valueOf(list)}, "play_order");
        long[] members = new long[4];
        for (int i = 0; cursor.moveToNext(); i++) {
            members[i] = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        cursor.close();
        // Moves the first member from position 1 to 3: a b c d becomes b c a d, with the members
        // in between shifting up by one.
        PlaylistUtil.changePlayOrder(activity, members[0], 1, 3);
        assertEquals(java.util.Arrays.asList("b", "c", "a", "d"), memberTitles(list));
        // Moves d's member from position 4 to 1: b c a d becomes d b c a, with the others shifting
        // down by one.
        PlaylistUtil.changePlayOrder(activity, members[3], 4, 1);
        assertEquals(java.util.Arrays.asList("d", "b", "c", "a"), memberTitles(list));
    }
}
