/*
 * Shows a message with OK and Cancel. OK passes the restoreInfo bundle from the arguments back to
 * a listener, and Cancel only closes the dialog.
 */
package com.app.slideshow.playlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import app.R;

/**
 * Asks to confirm with a message; a confirmation goes to the host's listener.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public interface Listener {
        /**
         * restoreInfo is the bundle given to newInstance, handed back unchanged so the caller can
         * tell what was confirmed.
         */
        void onConfirmed(ConfirmDialogFragment fragment, Bundle restoreInfo);
    }

    public interface Host {
        Listener getListener(ConfirmDialogFragment fragment);
    }

    /**
     * The message and restoreInfo go into the arguments, so they survive the fragment being
     * recreated.
     */
    public static ConfirmDialogFragment newInstance(Context context, String message, Bundle restoreInfo) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBundle("restoreInfo", restoreInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.slideshow__ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target fragment is used when it implements Host; otherwise the
                        // activity must implement it, or the cast throws. Looking the host up at
                        // click time reaches the current host after recreation.
                        Host host = getTargetFragment() instanceof Host ? (Host) getTargetFragment() : (Host) getActivity();
                        host.getListener(ConfirmDialogFragment.this).onConfirmed(ConfirmDialogFragment.this,
                                getArguments().getBundle("restoreInfo"));
                    }
                })
                .setNegativeButton(R.string.slideshow__cancel, null)
                .create();
    }
}
