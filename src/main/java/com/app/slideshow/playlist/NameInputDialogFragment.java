/*
 * Shows a text field, prefilled with the given name, and passes the text to a listener when OK is
 * pressed, along with the restoreInfo bundle from the arguments. Cancel only closes the dialog.
 */
package com.app.slideshow.playlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import app.R;

/**
 * Asks for a list name, prefilled when one is given, and hands it to the host's listener.
 */
public class NameInputDialogFragment extends DialogFragment {

    public interface Listener {
        void onNameEntered(NameInputDialogFragment fragment, String name, Bundle restoreInfo);
    }

    public interface Host {
        Listener getListener(NameInputDialogFragment fragment);
    }

    /**
     * Leaves the field empty, since a null name sets no text.
     */
    public static NameInputDialogFragment newInstance(Bundle restoreInfo) {
        return newInstance(null, restoreInfo);
    }

    public static NameInputDialogFragment newInstance(String name, Bundle restoreInfo) {
        NameInputDialogFragment fragment = new NameInputDialogFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putBundle("restoreInfo", restoreInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private Listener getListener() {
        // The target fragment is asked first when it implements Host; otherwise the activity must
        // implement it. The host is resolved at click time, so it reaches the current host after
        // recreation.
        Host host = getTargetFragment() instanceof Host ? (Host) getTargetFragment() : (Host) getActivity();
        return host.getListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, since the dialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.playlist__dialog_playlist_rename, null);
        final EditText nameField = (EditText) view.findViewById(R.id.playlist_name);
        nameField.setText(getArguments().getString("name"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.slideshow__list_name)
                .setView(view)
                .setPositiveButton(R.string.slideshow__ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed as typed, with no trimming, and may be empty.
                        getListener().onNameEntered(NameInputDialogFragment.this, nameField.getText().toString(),
                                getArguments().getBundle("restoreInfo"));
                    }
                })
                .setNegativeButton(R.string.slideshow__cancel, null)
                .create();
    }
}
