/*
 * Drives the slideshow screens as a user would. setUp registers DeviceMedia as the MediaStore
 * provider, opens MainActivity and clicks its third entry to start SlideShowActivity. The Screens
 * helpers tap rows, open row popups and click dialog buttons, and enterName, menu and
 * importIntoNewList combine them into common steps. The tests add, rename and remove lists, import
 * two device images into a new list, and copy, move and remove images. They also report copy and
 * move results through the master fragment's listener and play a list from a chosen slide.
 */
package com.app.slideshow;

import static app.Screens.click;
import static app.Screens.latestDialog;
import static app.Screens.list;
import static app.Screens.popup;
import static app.Screens.tap;
import static app.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.DeviceMedia;
import app.R;
import app.SlideShowActivity;
import app.slideshow.SlideShowContentProvider;

import com.app.slideshow.playlist.PlaylistDatabase;
import com.app.slideshow.playlist.PlaylistFragment2;
import com.app.slideshow.playlist.SlideShowMasterFragment;
import com.core.base.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideShowScreensTest {


    private SlideShowActivity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, 2, 2);
        // The intent started by the click is read back and used to build and set up
        // SlideShowActivity.
        activity = Robolectric.buildActivity(SlideShowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void enterName(String name) {
        // Acts on the newest dialog, so it must be called while the name dialog is the latest one
        // shown.
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private void assertLists(String... expected) {
        // Each entry shows the name and image count, with "image" singular for one, as the
        // expected strings show.
        assertEquals(Arrays.asList(expected), texts(activity, R.id.name, Arrays.asList(expected)));
    }

    private void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        // Idling lets the dialogs or page changes caused by the menu item settle before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Imports the device's images into a new list, as a user does from the lists page. */
    private void importIntoNewList(String name) {
        menu(R.id.menu_import);
        ListView images = list(activity, 2);
        // Checks the first two device images for import.
        images.setItemChecked(0, true);
        images.setItemChecked(1, true);
        activity.findViewById(R.id.import_button).performClick();
        AlertDialog destination = latestDialog();
        // The destination dialog's positive button leads to the name dialog that enterName fills
        // in.
        click(destination, DialogInterface.BUTTON_POSITIVE);
        enterName(name);
        AlertDialog progress = latestDialog();
        // Waits up to 10 s of uptime for the import progress dialog to close.
        for (long end = SystemClock.uptimeMillis() + 10000; progress.isShowing() && SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        // Back returns from the import page so that the caller can check the lists.
        activity.onBackPressed();
    }

    @Test
    public void addRenameAndRemoveALists() {
        menu(R.id.menu_add);
        enterName("Holiday");
        assertLists("Holiday (0 images)");

        // Rename opens the name dialog filled with the current name.
        popup(list(activity, 1), 0, R.string.slideshow__rename);
        assertEquals("Holiday", ((EditText) latestDialog().findViewById(R.id.playlist_name)).getText().toString());
        enterName("Summer");
        assertLists("Summer (0 images)");

        popup(list(activity, 1), 0, R.string.slideshow__remove);
        AlertDialog confirm = latestDialog();
        // The removal prompt ends with two line breaks and the list name.
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("\n\nSummer"));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertLists();
    }

    @Test
    public void importTwoImagesIntoANewList() {
        // Lists show in creation order, so Old comes before New.
        PlaylistDatabase.createList(activity, "Old");
        importIntoNewList("New");
        assertLists("Old (0 images)", "New (2 images)");
    }

    @Test
    public void moveCopyAndDeleteImagesOfAList() {
        PlaylistDatabase.createList(activity, "Other");
        importIntoNewList("Mine");
        // Opens the second list, Mine, which has two images after the import.
        tap(list(activity, 2), 1);
        ListView images = list(activity, 2);
        images.getChildAt(0).findViewById(R.id.check).performClick();
        // Mine starts with 2 images: the copy gives Other 1, the move gives Other 2 and Mine 1,
        // and the removal leaves Mine 0, which the final assertion shows.
        menu(R.id.menu_copy);
        tap(latestDialog().getListView(), 0);
        images = list(activity, 2);
        images.getChildAt(1).findViewById(R.id.check).performClick();
        menu(R.id.menu_move);
        tap(latestDialog().getListView(), 0);
        images = list(activity, 1);
        images.getChildAt(0).findViewById(R.id.check).performClick();
        menu(R.id.menu_remove);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        list(activity, 0);
        activity.onBackPressed();
        assertLists("Other (2 images)", "Mine (0 images)");
    }

    /**
     * Builds a one-element item list for the row at position in the page's list, with its row id
     * and image id.
     */
    private List<PlaylistFragment2.Item> item(PlaylistFragment2 page, int position) {
        Cursor cursor = activity.getContentResolver().query(SlideShowContentProvider.getContentUri(activity,
                SlideShowContentProvider.ListItem.class), null, "list_id = ?",
                new String[]{String.valueOf(page.getListId())}, "position");
        cursor.moveToPosition(position);
        PlaylistFragment2.Item item = new PlaylistFragment2.Item();
        item.position = position;
        item.playlistItemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        item.imageId = cursor.getLong(cursor.getColumnIndexOrThrow("image_id"));
        cursor.close();
        return Collections.singletonList(item);
    }

    @Test
    public void copyAndMoveIntoANewListReportTheirResultToTheListPage() {
        PlaylistDatabase.createList(activity, "Other");
        importIntoNewList("Mine");
        tap(list(activity, 2), 1);
        list(activity, 2);
        PlaylistFragment2 page = (PlaylistFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        PlaylistFragment2.Listener listener = ((SlideShowMasterFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("master")).getListener(page);
        List<Boolean> results = new ArrayList<>();
        // Calling the listener directly skips the menu; the positive button of the destination
        // dialog then asks for the new list's name.
        listener.onActionRequested(page, PlaylistFragment2.Action.Copy, item(page, 0), results::add);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        enterName("Copies");
        listener.onActionRequested(page, PlaylistFragment2.Action.Move, item(page, 1), results::add);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        enterName("Moved");
        // Each action reports true through its callback once its new list is made.
        assertEquals(Arrays.asList(true, true), results);
        activity.onBackPressed();
        // Copying item 0 keeps Mine at 2 and gives Copies 1; moving item 1 gives Moved 1 and
        // leaves Mine 1.
        assertLists("Other (0 images)", "Mine (1 image)", "Copies (1 image)", "Moved (1 image)");
    }

    @Test
    public void playAListFromAPosition() {
        importIntoNewList("Show");
        // Opens the first list and taps its second slide; the shown ImageView's tag must be the
        // path of the item at position 1.
        tap(list(activity, 1), 0);
        tap(list(activity, 2), 1);
        ImageView slide = (ImageView) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        Cursor items = activity.getContentResolver().query(app.slideshow.SlideShowContentProvider.getContentUri(activity,
                app.slideshow.SlideShowContentProvider.ListItem.class), new String[]{"path"}, null, null, "position");
        items.moveToPosition(1);
        assertEquals(items.getString(0), slide.getTag());
        items.close();
    }
}
