/*
 * Walks the playlist screens as a user would, starting from MainActivity. Each test begins with
 * two fresh playlists: Trip, holding videos a, b and c, and an empty Home. Robolectric does not
 * launch started activities, so the helpers take the intent an activity started and build the next
 * activity from it; each step thereby checks that the intent carries what the next screen needs.
 * Screens helpers wait for the loaders before rows are read, tapped or opened through their popup
 * menus. Playback is checked through the playlist id and position extras on the VideoPlayActivity
 * intent, and selection through the checked rows and the ids handed to
 * PlaylistSelectDialogFragment.
 */
package app.playlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.Screens.click;
import static app.Screens.latestDialog;
import static app.Screens.list;
import static app.Screens.popup;
import static app.Screens.texts;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.widget.ListView;

import app.R;
import app.VideoImportActivity;
import app.playlist.activity.PlaylistActivity;
import app.playlist.activity.PlaylistVideoActivity;
import app.playlist.activity.VideoPlayActivity;
import app.playlist.fragment.dialog.PlaylistRemoveDialogFragment;
import app.playlist.fragment.dialog.PlaylistRenameDialogFragment;
import app.playlist.fragment.dialog.PlaylistSelectDialogFragment;
import app.playlist.util.PlaylistUtil;

import com.core.base.MainActivity;
import com.core.base.importer.ImportFragment;
import com.media.core.service.BaseMediaPlayerService;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {

    private Application app;
    /**
     * Id of Trip, which the playback assertions compare against.
     */
    private long trip;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Trip is created before Home, so it is expected as the first row of the playlists list.
        trip = PlaylistUtil.create(app, "Trip");
        PlaylistUtil.create(app, "Home");
        PlaylistUtil.addVideos(app, trip, new long[]{PlaylistDialogsTest.insertVideo(app, "a"),
                PlaylistDialogsTest.insertVideo(app, "b"), PlaylistDialogsTest.insertVideo(app, "c")});
    }

    private PlaylistActivity openPlaylists() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView entries = (ListView) main.findViewById(R.id.listview);
        // Tapping entry 0 of MainActivity's list is expected to start PlaylistActivity; the click
        // carries no view and id 0.
        entries.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(PlaylistActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private PlaylistVideoActivity openTrip(PlaylistActivity playlists) {
        // Waits for both playlists, then taps row 0 (Trip) with its adapter id, as a real tap
        // would report it.
        ListView list = list(playlists, 2);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        return Robolectric.buildActivity(PlaylistVideoActivity.class, shadowOf(playlists).getNextStartedActivity()).setup().get();
    }

    private void assertPlays(Activity from, long playlistId, int position) {
        // getNextStartedActivity removes the intent it returns, so each assertPlays call checks
        // the next start in order.
        Intent play = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // -1 as the default makes a missing extra fail rather than pass for id or position 0.
        assertEquals(playlistId, play.getLongExtra(BaseMediaPlayerService.EXTRA_PLAYLIST_ID, -1));
        assertEquals(position, play.getIntExtra(BaseMediaPlayerService.EXTRA_POSITION, -1));
    }

    @Test
    public void listsThePlaylistsAndOpensOneInPlayOrder() {
        PlaylistActivity playlists = openPlaylists();
        assertEquals(Arrays.asList("Trip", "Home"), texts(list(playlists, 2), R.id.name));
        PlaylistVideoActivity videos = openTrip(playlists);
        assertEquals("Trip", videos.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("a", "b", "c"), texts(list(videos, 3), R.id.title));
    }

    /** Records the Up intent, which Robolectric does not hand to the system. */
    public static class UpRecordingPlaylistActivity extends PlaylistActivity {
        /**
         * Stays null until navigateUpTo runs; up reads it after the home click.
         */
        Intent upIntent;

        @Override
        public boolean navigateUpTo(Intent intent) {
            upIntent = intent;
            // Returns true without calling super, so the activity keeps running and the intent is
            // only recorded.
            return true;
        }
    }

    private String up(Intent start) {
        org.robolectric.android.controller.ActivityController<UpRecordingPlaylistActivity> controller =
                Robolectric.buildActivity(UpRecordingPlaylistActivity.class, start);
        // The theme is set on the activity before setup() creates it, so it is built with the
        // NoActionBar style.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        UpRecordingPlaylistActivity activity = controller.setup().get();
        // Clicking android.R.id.home is the Up action, and the class name returned is where Up
        // leads.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        return activity.upIntent.getComponent().getClassName();
    }

    @Test
    public void upReturnsToTheCallerOrToMainActivity() {
        VideoImportActivity caller = Robolectric.buildActivity(VideoImportActivity.class).setup().get();
        // Started through newIntentToShowPlaylists from VideoImportActivity, Up must lead back to
        // that caller; started with an empty intent, it must lead to MainActivity.
        assertEquals(VideoImportActivity.class.getName(), up(PlaylistActivity.newIntentToShowPlaylists(caller)));
        assertEquals(MainActivity.class.getName(), up(new Intent()));
    }

    @Test
    public void playlistPopupPlaysRenamesRemovesAndImports() {
        PlaylistActivity playlists = openPlaylists();
        ListView list = list(playlists, 2);
        // Every popup entry is chosen on row 0, Trip; Play must start Trip at position 0.
        popup(list, 0, R.string.playlist__play);
        assertPlays(playlists, trip, 0);
        popup(list, 0, R.string.playlist__rename);
        assertTrue(playlists.getSupportFragmentManager().findFragmentByTag("rename") instanceof PlaylistRenameDialogFragment);
        popup(list, 0, R.string.playlist__remove);
        assertTrue(playlists.getSupportFragmentManager().findFragmentByTag("remove") instanceof PlaylistRemoveDialogFragment);
        // Import must place an ImportFragment in fragmentContainer, where the test looks for it.
        popup(list, 0, R.string.playlist__import);
        Fragment shown = playlists.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(shown instanceof ImportFragment);
    }

    @Test
    public void tappingAVideoPlaysFromItsPosition() {
        // A video in no playlist makes the next member's id differ from its video's id.
        PlaylistDialogsTest.insertVideo(app, "unlisted");
        PlaylistUtil.addVideos(app, trip, new long[]{PlaylistDialogsTest.insertVideo(app, "d")});
        PlaylistVideoActivity videos = openTrip(openPlaylists());
        ListView list = list(videos, 4);
        // Tapping row 2 (c) must play from position 2, the row's position, whatever its member or
        // video id.
        list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
        assertPlays(videos, trip, 2);
        // Play from row 3's popup (d) must give position 3.
        popup(list, 3, R.string.playlist__play);
        assertPlays(videos, trip, 3);
    }

    @Test
    public void droppingAVideoStoresTheNewOrder() {
        PlaylistVideoActivity videos = openTrip(openPlaylists());
        ((DragSortListView) list(videos, 3)).moveItem(0, 2);
        // Reopened from a fresh intent, so the order shown comes from what was stored: moving a
        // from 0 to 2 gives b, c, a.
        PlaylistVideoActivity reopened = Robolectric.buildActivity(PlaylistVideoActivity.class,
                PlaylistVideoActivity.newIntentToViewPlaylist(videos, trip, "Trip")).setup().get();
        assertEquals(Arrays.asList("b", "c", "a"), texts(list(reopened, 3), R.id.title));
    }

    private ActionMode selectVideos(PlaylistVideoActivity videos) throws Exception {
        // The menu item starts multi-select, and its ActionMode is read by reflection from the
        // AppCompat delegate's mActionMode field.
        shadowOf(videos).clickMenuItem(R.id.menu_multi_edit_mode);
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field field = videos.getDelegate().getClass().getDeclaredField("mActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(videos.getDelegate());
    }

    private static void assertNothingChecked(ListView list) {
        // Both must be clear: a zero checked count and no row left activated.
        assertEquals(0, list.getCheckedItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(list.getChildAt(i).isActivated());
        }
    }

    @Test
    public void actionModeMoveOpensTheSelectDialogOrToasts() throws Exception {
        PlaylistVideoActivity videos = openTrip(openPlaylists());
        ListView list = list(videos, 3);
        ActionMode mode = selectVideos(videos);

        // With nothing checked, Move shows a toast instead of a dialog.
        mode.getMenu().performIdentifierAction(R.id.menu_move, 0);
        assertEquals(app.getString(R.string.playlist__select_videos_move), ShadowToast.getTextOfLatestToast());

        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // Idling lets the rows update, so checked row 2 shows as activated.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildAt(2).isActivated());
        mode.getMenu().performIdentifierAction(R.id.menu_move, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PlaylistSelectDialogFragment dialog = (PlaylistSelectDialogFragment)
                videos.getSupportFragmentManager().findFragmentByTag("move");
        // The dialog must receive the adapter ids of checked rows 0 and 2, which are member ids,
        // together with ACTION_MOVE.
        assertArrayEquals(new long[]{list.getAdapter().getItemId(0), list.getAdapter().getItemId(2)},
                dialog.getArguments().getLongArray(PlaylistSelectDialogFragment.ARG_PLAYLISTS_MEMBER_IDS));
        assertEquals(PlaylistSelectDialogFragment.ACTION_MOVE, dialog.getArguments().getInt(PlaylistSelectDialogFragment.ARG_ACTION));
        // Dismissing the dialog must also clear the selection.
        dialog.dismiss();
        assertNothingChecked(list);
    }

    @Test
    public void aNewSelectionStartsWithNothingChecked() throws Exception {
        PlaylistVideoActivity videos = openTrip(openPlaylists());
        ListView list = list(videos, 3);
        ActionMode mode = selectVideos(videos);
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // Removing rows 0 and 2 (a and c) leaves only b, and texts waits for the list to reload to
        // that.
        mode.getMenu().performIdentifierAction(R.id.menu_remove, 0);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("b"), texts(videos, R.id.title, Arrays.asList("b")));

        // A new action mode on the same list must not carry over the earlier checks.
        mode = selectVideos(videos);
        assertNothingChecked(list);
        list.setItemChecked(0, true);
        // Copy with only row 0 checked must pass just that row's id to the dialog tagged copy.
        mode.getMenu().performIdentifierAction(R.id.menu_copy, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PlaylistSelectDialogFragment dialog = (PlaylistSelectDialogFragment)
                videos.getSupportFragmentManager().findFragmentByTag("copy");
        assertArrayEquals(new long[]{list.getAdapter().getItemId(0)},
                dialog.getArguments().getLongArray(PlaylistSelectDialogFragment.ARG_PLAYLISTS_MEMBER_IDS));
    }
}
