/*
 * Checks the slideshow storage layer: importing image files with ImportTask, list operations in
 * PlaylistDatabase read back through SlideShowContentProvider, and ProgressTask's per-index
 * reporting and cancelling. importImage writes bytes to a cache file and runs an import whose
 * callback value is read as soon as execute returns. images and itemIds read a list's rows in
 * position order, as image ids and as row ids, and imageCount reads the count column of the list's
 * own row.
 */
package com.app.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.slideshow.SlideShowContentProvider;

import com.app.slideshow.playlist.ImportTask;
import com.app.slideshow.playlist.PlaylistDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideShowDataTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Package-visible so that other tests can import images; the one-slot array lets the anonymous
     * callback hand back the id.
     */
    static long importImage(Context context, String name, byte[] bytes) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        final long[] id = new long[1];
        ImportTask task = new ImportTask(context);
        // The callback must have run by the time execute returns; if it has not, id[0] is still 0.
        task.execute(null, task.resolve(Uri.fromFile(file)), new ImportTask.Callback() {
            @Override
            public void onResult(long imageId) {
                id[0] = imageId;
            }
        });
        return id[0];
    }

    /**
     * Ordered by position, so the result shows the list's order after moves.
     */
    private List<Long> images(long listId) {
        Cursor cursor = app.getContentResolver().query(SlideShowContentProvider.getContentUri(app,
                SlideShowContentProvider.ListItem.class), null, "list_id = ?", new String[]{String.valueOf(listId)}, "position");
        List<Long> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(cursor.getLong(cursor.getColumnIndexOrThrow("image_id")));
        }
        cursor.close();
        return result;
    }

    private long[] itemIds(long listId) {
        Cursor cursor = app.getContentResolver().query(SlideShowContentProvider.getContentUri(app,
                SlideShowContentProvider.ListItem.class), null, "list_id = ?", new String[]{String.valueOf(listId)}, "position");
        // Sized from the row count up front; the loop fills the slots in cursor order.
        long[] result = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            result[i] = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        cursor.close();
        return result;
    }

    private int imageCount(long listId) {
        Cursor cursor = PlaylistDatabase.queryLists(app, null, "_id = ?", new String[]{String.valueOf(listId)});
        cursor.moveToFirst();
        // image_count belongs to the list row and is checked after each change to confirm that it
        // follows the items.
        int count = cursor.getInt(cursor.getColumnIndexOrThrow("image_count"));
        cursor.close();
        return count;
    }

    @Test
    public void listsKeepTheirItemsThroughMovesRemovesAndDeletes() throws Exception {
        long[] image = new long[4];
        for (int i = 0; i < image.length; i++) {
            // Each file holds a different single byte, i, so the four imports have different
            // contents.
            image[i] = importImage(app, i + ".jpg", new byte[]{(byte) i});
        }
        long source = PlaylistDatabase.createList(app, "Source");
        long dest = PlaylistDatabase.createList(app, "Dest");
        PlaylistDatabase.addItems(app, source, new long[]{image[0], image[1], image[2]});
        PlaylistDatabase.addItems(app, dest, new long[]{image[3]});
        assertEquals(3, imageCount(source));

        long[] items = itemIds(source);
        // Moving the first and third items of source [0,1,2] leaves [1], and dest becomes [3,0,2]:
        // the moved images follow image 3 in their old order.
        assertTrue(PlaylistDatabase.moveItems(app, source, dest, new long[]{items[0], items[2]}));
        assertEquals(Arrays.asList(image[1]), images(source));
        assertEquals(Arrays.asList(image[3], image[0], image[2]), images(dest));
        assertEquals(1, imageCount(source));

        // Removing dest's first item, image 3, lowers its count from 3 to 2.
        assertTrue(PlaylistDatabase.removeItems(app, dest, new long[]{itemIds(dest)[0]}));
        assertEquals(2, imageCount(dest));

        // Deleting dest removes its items too, while source keeps its own.
        assertTrue(PlaylistDatabase.deleteLists(app, new long[]{dest}));
        assertEquals(Collections.emptyList(), images(dest));
        assertEquals(Arrays.asList(image[1]), images(source));
    }

    @Test
    public void importCopiesAReadableImageAndRejectsAMissingOne() throws Exception {
        long id = importImage(app, "photo.jpg", new byte[]{1, 2, 3});
        assertTrue(id >= 0);
        Cursor cursor = app.getContentResolver().query(SlideShowContentProvider.getContentUri(app,
                SlideShowContentProvider.Image.class), null, "_id = ?", new String[]{String.valueOf(id)}, null);
        cursor.moveToFirst();
        File copy = new File(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        cursor.close();
        // The import keeps a copy under the app's files directory whose bytes match the source
        // file.
        assertTrue(copy.getPath().startsWith(app.getFilesDir().getPath()));
        assertEquals(Arrays.toString(new byte[]{1, 2, 3}), Arrays.toString(Files.readAllBytes(copy.toPath())));

        final long[] missing = {0};
        ImportTask task = new ImportTask(app);
        // none.jpg is never written, so the import reports -1; missing starts at 0, so the assert
        // sees the callback's value.
        task.execute(null, task.resolve(Uri.fromFile(new File(app.getCacheDir(), "none.jpg"))), new ImportTask.Callback() {
            @Override
            public void onResult(long imageId) {
                missing[0] = imageId;
            }
        });
        assertEquals(-1, missing[0]);
    }

    private List<Integer> runTask(final int cancelAt) {
        final List<Integer> reported = Collections.synchronizedList(new ArrayList<Integer>());
        final int[] finished = {0};
        // One-slot array so the worker can call cancel on the task it belongs to.
        final ProgressTask[] task = new ProgressTask[1];
        // Four indices, 0 to 3; the worker reports each index, records it, and cancels the task at
        // cancelAt.
        task[0] = new ProgressTask(4, new ProgressTask.Worker() {
            @Override
            public void run(int index, ProgressTask.Reporter reporter) {
                reporter.report(index, true);
                reported.add(index);
                if (index == cancelAt) {
                    task[0].cancel();
                }
            }
        });
        // The Display gives fixed texts and counts the calls to onFinished, which the loop below
        // waits for.
        task[0].setDisplay(new ProgressTask.Display(app, new TextView(app), new TextView(app), new ProgressBar(app)) {
            @Override
            protected CharSequence getTitle(int count) {
                return "Importing";
            }

            @Override
            protected CharSequence getProgressText(Context context, int count) {
                return String.valueOf(count);
            }

            @Override
            protected void onFinished() {
                finished[0]++;
            }
        });
        task[0].start();
        // Idles until onFinished has run or 10 s of uptime pass; the extra idle drains anything
        // posted later, and the assert requires exactly one finish.
        for (long end = SystemClock.uptimeMillis() + 10000; finished[0] == 0 && SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished[0]);
        return reported;
    }

    @Test
    public void progressTaskReportsEveryIndexAndStopsWhenCancelled() {
        // -1 matches no index, so all four run; cancelling at index 1 ends the run after it, so
        // index 2 never starts.
        assertEquals(Arrays.asList(0, 1, 2, 3), runTask(-1));
        assertEquals(Arrays.asList(0, 1), runTask(1));
    }
}
