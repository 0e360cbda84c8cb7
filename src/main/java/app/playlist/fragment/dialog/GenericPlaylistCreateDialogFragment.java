/*
 * Shows a name prompt for a new playlist, stores the playlist through PlaylistUtil when the create
 * button is pressed, and reports the result to a Delegate. The delegate is looked up again on each
 * report. getDelegateProvider checks the target fragment first and then the activity, and that
 * provider returns the Delegate for this dialog. onCreateDialog must run before either button
 * listener, since it is what assigns listNameField. onStart then rewires the positive button so
 * that an empty name keeps the dialog open.
 */
package app.playlist.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.R;
import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;

/**
 * Opens dialog to specify a name for a new playlist.
 */
public class GenericPlaylistCreateDialogFragment extends DialogFragment {
    /**
     * Implemented by the target fragment or the activity, so the dialog can ask it for the
     * Delegate that receives the result.
     */
    public interface DelegateProvider {
        Delegate getDelegate(GenericPlaylistCreateDialogFragment dialog);
    }

    public interface Delegate {
        /**
         * playlist is null when the user pressed cancel; otherwise it carries the id returned by
         * PlaylistUtil.create and the typed name.
         */
        void onCreatePlaylist(GenericPlaylistCreateDialogFragment dialog,
                Playlist playlist);
    }

    private EditText listNameField;

    private DialogInterface.OnClickListener cancelButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel reports a null playlist, and the AlertDialog closes itself after this
            // listener returns.
            getDelegate().onCreatePlaylist(GenericPlaylistCreateDialogFragment.this, null);
        }
    };

    private DialogInterface.OnClickListener createButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String playlistName = listNameField.getText().toString();

            // An empty name only sets an error on the field and leaves the dialog open. No
            // playlist is stored and the delegate is not called.
            if (TextUtils.isEmpty(playlistName)) {
                listNameField.setError(getString(R.string.playlist__enter_playlist_name));
            } else {
                // The playlist is stored before the delegate is told, so the delegate always
                // receives the stored id.
                long playlistId = PlaylistUtil.create(getActivity(), playlistName);

                Playlist playlist = new Playlist();
                playlist.id = playlistId;
                playlist.name = playlistName;

                getDelegate().onCreatePlaylist(GenericPlaylistCreateDialogFragment.this, playlist);
                dialog.dismiss();
            }
        }
    };


    public static GenericPlaylistCreateDialogFragment newInstance() {
        GenericPlaylistCreateDialogFragment fragment = new GenericPlaylistCreateDialogFragment();
        // An empty Bundle is attached so getArguments() returns a Bundle rather than null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    protected GenericPlaylistCreateDialogFragment.DelegateProvider getDelegateProvider() {
        // The target fragment wins when both it and the activity implement DelegateProvider; null
        // is returned when neither does.
        return getTargetFragment() instanceof DelegateProvider
                ? (DelegateProvider) getTargetFragment()
                : getActivity() instanceof DelegateProvider
                ? (DelegateProvider) getActivity()
                : null;
    }

    protected GenericPlaylistCreateDialogFragment.Delegate getDelegate() {
        return getDelegateProvider().getDelegate(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.playlist__dialog_playlist_create, null);
        listNameField = (EditText) view.findViewById(R.id.playlist_name);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.playlist__new_playlist)
                .setPositiveButton(R.string.playlist__create, createButtonClickListener)
                .setNegativeButton(R.string.playlist__cancel, cancelButtonClickListener)
                .setView(view)
                .setCancelable(true)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The create button runs its listener without closing the dialog, which the listener
        // closes once a playlist is created.
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener runs with the current dialog, so its dialog.dismiss() closes
                // the window only after a successful create.
                createButtonClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
        });
    }
}
