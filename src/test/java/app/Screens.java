/*
 * Drives the app's list screens for the tests the way a user would, and waits for the results.
 * list and texts poll the main looper for up to ten seconds, because loaders query off the main
 * thread and rows appear only after the looper runs their callbacks. tap, popup and click perform
 * one action and then idle the main looper, so the work it posts has run by the time they return.
 * popup finds the ListView inside the latest popup window and clicks the entry whose title
 * matches.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the app's screens, for the screen tests. */
public class Screens {

    /** The screen's list once it shows that many rows; loaders query off the main thread. */
    public static ListView list(Activity activity, int expectedRows) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Stops once the adapter count and the laid-out row count both equal expectedRows. After
        // ten seconds it returns the list as it is and leaves any mismatch to the caller's
        // assertion. Thread.yield gives loader threads a turn between rounds.
        for (long end = SystemClock.uptimeMillis() + 10000; SystemClock.uptimeMillis() < end; Thread.yield()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() != null && list.getAdapter().getCount() == expectedRows
                    && list.getChildCount() == expectedRows) {
                break;
            }
        }
        return list;
    }

    public static List<String> texts(ListView list, int textId) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently laid out as children are read, so rows off screen are left out.
            result.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return result;
    }

    /** The texts of the screen's list once they are the expected ones, or after a while. */
    public static List<String> texts(Activity activity, int textId, List<String> expected) {
        List<String> texts = texts(list(activity, expected.size()), textId);
        // The row count can match while the texts are still old ones, for example right after a
        // remove. The loop re-reads until the texts equal expected or ten more seconds pass.
        for (long end = SystemClock.uptimeMillis() + 10000; !texts.equals(expected) && SystemClock.uptimeMillis() < end; ) {
            texts = texts(list(activity, expected.size()), textId);
        }
        return texts;
    }

    public static void tap(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row's menu button, then the popup's item of that title. */
    public static void popup(ListView list, int row, int titleId) {
        list.getChildAt(row).findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu button opens a popup window whose entries are a ListView somewhere in its
        // content, found depth-first.
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        ListAdapter adapter = items.getAdapter();
        String title = RuntimeEnvironment.getApplication().getString(titleId);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every entry whose title matches is clicked, not just the first.
            if (((MenuItem) adapter.getItem(i)).getTitle().toString().equals(title)) {
                items.performItemClick(adapter.getView(i, null, items), i, adapter.getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView found = findList(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static AlertDialog latestDialog() {
        // Idles first so that a dialog shown by posted work, such as a fragment commit, already
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
