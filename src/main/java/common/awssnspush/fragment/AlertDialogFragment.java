/*
 * Shows a push message as an alert dialog whose content lives in the fragment arguments, so the
 * dialog is rebuilt from them when the fragment is recreated. OK starts the optional click intent.
 * The negative button reads Block or Cancel depending on the flag. If the host activity implements
 * OnDialogFinishedListener, it is told when the dialog finishes, both from Cancel and from every
 * teardown of the dialog view.
 */
package common.awssnspush.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import common.awssnspush.util.Logger;

public class AlertDialogFragment extends DialogFragment {
    private OnDialogFinishedListener listener;

    public interface OnDialogFinishedListener {
        void onDialogFinished();
    }

    /**
     * These argument keys belong to the fragment and differ from the dialog intent's extra keys;
     * onCreateDialog reads these.
     */
    public static AlertDialogFragment newInstance(
            String strTitle, String strMessage, String messageId, boolean isShowBlockButton,
            Intent onClickIntent) {
        AlertDialogFragment result = new AlertDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", strTitle);
        arguments.putString("body", strMessage);
        arguments.putString("messageId", messageId);
        arguments.putBoolean("showBlockButton", isShowBlockButton);
        arguments.putParcelable("onClickIntent", onClickIntent);
        result.setArguments(arguments);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A no-op listener stands in when the activity does not implement the interface, so later
        // calls never meet a null listener.
        if (activity instanceof OnDialogFinishedListener) {
            listener = (OnDialogFinishedListener) activity;
        } else {
            listener = new OnDialogFinishedListener() {

                @Override
                public void onDialogFinished() {
                }
            };
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(arguments.getString("title"))
            .setMessage(arguments.getString("body"))
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The intent is read from the arguments at click time, which is why arguments
                    // is declared final.
                    Intent onClickIntent = arguments.getParcelable("onClickIntent");
                    if (onClickIntent != null) {
                        try {
                            // An intent with no matching activity is dropped, so the click does
                            // not crash the app.
                            startActivity(onClickIntent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        // A missing flag counts as false, which gives the Cancel button.
        if (arguments.getBoolean("showBlockButton", false)) {
            builder.setNegativeButton("Block", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel notifies the listener here and again when the view is torn down, so
                    // the listener must cope with being called twice.
                    listener.onDialogFinished();
                }
            });
        }

        Dialog dialog = builder.create();
        Logger.log("dialog=%s", dialog);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Runs on every teardown of the dialog view, so dismissal by any button or by cancelling
        // reaches the listener.
        listener.onDialogFinished();

        super.onDestroyView();
    }
}
