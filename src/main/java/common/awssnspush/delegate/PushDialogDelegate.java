/*
 * Carries a push message into a dialog activity. createDialogIntent packs the title, body, id,
 * block-button flag and optional click intent into extras. showDialog, called from that activity,
 * reads them back and shows an AlertDialogFragment. onDialogFinished closes the host activity when
 * the dialog ends.
 */
package common.awssnspush.delegate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import common.awssnspush.PushNotification;
import common.awssnspush.fragment.AlertDialogFragment;

public class PushDialogDelegate implements AlertDialogFragment.OnDialogFinishedListener {
    private FragmentActivity activity;

    public static Intent createDialogIntent(Context context, String title, String message,
                                            String messageId, boolean isShowBlockButton,
                                            Intent onClickIntent) {
        Class<?> dialogClass = PushNotification.getConfig().notificationActivity;
        Intent result = dialogClass == null ? null : new Intent(context, dialogClass);
        if (result != null) {
            // NEW_TASK lets the intent start from a non-activity context, and MULTIPLE_TASK lets
            // each message open its own task.
            result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // These extra keys must match the ones showDialog reads back.
            result.putExtra("title", title);
            result.putExtra("body", message);
            result.putExtra("message_id", messageId);
            result.putExtra("show_block_button", isShowBlockButton);
            if (onClickIntent != null) {
                result.putExtra("onClickIntent", onClickIntent);
            }
        }

        return result;
    }

    public PushDialogDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * savedInstanceState is not consulted; each call adds a new fragment under the tag dialog.
     */
    public void showDialog(Bundle savedInstanceState) {
        Bundle extras = activity.getIntent().getExtras();
        AlertDialogFragment.newInstance(
                extras.getString("title"),
                extras.getString("body"),
                extras.getString("message_id"),
                extras.getBoolean("show_block_button", false),
                (Intent) extras.getParcelable("onClickIntent"))
                    .show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * The fragment looks for its listener on the activity, so this runs only if the host activity
     * passes that callback on to this delegate.
     */
    @Override
    public void onDialogFinished() {
        activity.finish();
    }
}
