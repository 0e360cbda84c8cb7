/*
 * Drives the video import screen under Robolectric with DeviceMedia serving MediaStore queries,
 * then reads results back through the video cache provider. Each test taps list rows to check
 * them, presses import, and queries what was stored. One test uses the import activity and checks
 * the stored rows, the ids passed to the playlist dialog and the cleared checks; the other hosts
 * the import fragment for a playlist and checks its members and the emptied back stack.
 */
package com.core.base.videoimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static app.Screens.tap;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Checkable;
import android.widget.ListView;

import app.DeviceMedia;
import app.R;
import app.VideoImportActivity;
import app.playlist.fragment.dialog.PlaylistSelectDialogFragment;
import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.util.PlaylistUtil;

import com.core.base.importer.ImportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoImportTest {


    @Before
    public void setUp() {
        // Runs before any activity is built, so the import list's MediaStore queries reach
        // DeviceMedia from the start.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    private void checkAndImport(FragmentActivity activity, int... positions) {
        // Running the main looper's queued tasks first fills the list before rows are tapped; the
        // idle after the click lets the import's posted work finish before the caller queries.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        for (int position : positions) {
            tap(list, position);
        }
        activity.findViewById(R.id.import_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns one column's values in cursor order; a null selection returns every row under the
     * path.
     */
    private List<String> query(FragmentActivity activity, String path, String column, String selection, String... args) {
        Cursor cursor = activity.getContentResolver().query(VideoCacheContentProvider.getContentUri(activity, path),
                null, selection, args, null);
        List<String> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return result;
    }

    @Test
    public void importStoresTheCheckedVideosAndOffersThePlaylistDialog() {
        VideoImportActivity activity = Robolectric.buildActivity(VideoImportActivity.class).setup().get();
        checkAndImport(activity, 0, 2);

        // Positions 0 and 2 become the rows titled Beach and River, whose content URIs carry media
        // ids 11 and 13.
        assertEquals(Arrays.asList("Beach", "River"), query(activity, "videos", "title", null));
        assertEquals(Arrays.asList("content://media/external/video/media/11", "content://media/external/video/media/13"),
                query(activity, "videos", "uri", null));
        PlaylistSelectDialogFragment dialog = (PlaylistSelectDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("playlist");
        // The dialog, found by its "playlist" tag, gets the new cache ids, and querying by those
        // two ids gives back the same two titles.
        long[] ids = dialog.getArguments().getLongArray(PlaylistSelectDialogFragment.ARG_VIDEO_CACHE_IDS);
        assertEquals(2, ids.length);
        assertEquals(Arrays.asList("Beach", "River"),
                query(activity, "videos", "title", "_id IN (?,?)", String.valueOf(ids[0]), String.valueOf(ids[1])));

        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Every row is unchecked after import, and importing row 0 again stores a second Beach
        // row, so duplicates are kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(((Checkable) list.getChildAt(i)).isChecked());
        }
        checkAndImport(activity, 0);
        assertEquals(Arrays.asList("Beach", "River", "Beach"), query(activity, "videos", "title", null));
    }

    @Test
    public void importForAPlaylistAddsTheVideosToIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.generic_fragment_container);
        long playlist = PlaylistUtil.create(activity, "Walks");
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.fragmentContainer, ImportFragment.newInstance(playlist)).commit();
        checkAndImport(activity, 1);

        assertEquals(Arrays.asList("Mountain"), query(activity, "playlists/members", "title", "playlist_id = ?",
                String.valueOf(playlist)));
        // Importing also pops the fragment's back stack entry, leaving none.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
