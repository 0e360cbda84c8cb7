/*
 * Lets the user rename one playlist whose id is passed in the arguments. onCreateDialog looks up
 * the current name through the video cache content provider, prefills the text field with it and
 * builds the dialog. The positive listener then reads the field and calls PlaylistUtil.rename. The
 * listener depends on mTitleEdit, which only onCreateDialog assigns.
 */
package app.playlist.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.R;
import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.util.PlaylistUtil;

public class PlaylistRenameDialogFragment extends DialogFragment {
    private static final String TAG = PlaylistRenameDialogFragment.class.getSimpleName();

    /**
     * The key is private, so newInstance is the way to supply the id.
     */
    private static final String ARG_PLAYLIST_ID = "playlistId";

    private EditText mTitleEdit;

    public static PlaylistRenameDialogFragment newInstance(long playlistId) {
        PlaylistRenameDialogFragment frag = new PlaylistRenameDialogFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_PLAYLIST_ID, playlistId);
        frag.setArguments(args);

        return frag;
    }

    private DialogInterface.OnClickListener mPositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            long playlistId = getArguments().getLong(ARG_PLAYLIST_ID);
            String newName = mTitleEdit.getText().toString();

            // An empty name skips the rename and cancels the dialog rather than keeping it open.
            if (TextUtils.isEmpty(newName)) {
                mTitleEdit.setError(getString(R.string.playlist__enter_title));
                dialog.cancel();
            } else {
                try {
                    // On failure an error toast is shown, and the exception does not leave the
                    // listener.
                    PlaylistUtil.rename(getActivity(), playlistId, newName);
                    Toast.makeText(getActivity(), R.string.playlist__playlist_renamed, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.playlist__error_rename_playlist, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long playlistId = getArguments().getLong(ARG_PLAYLIST_ID);

        Uri uri = VideoCacheContentProvider.getContentUri(getActivity(),
                VideoCacheContentProvider.Contract.Playlists.CONTENT_URI);
        // The id is appended to the URI and is also bound as the argument for "_id = ?".
        uri = ContentUris.withAppendedId(uri, playlistId);

        String selectionClause = "_id = ?";
        String[] propertySelectionArgs = {String.valueOf(playlistId)};
        Cursor cursor = getActivity().getContentResolver().query(
                uri,
                null,
                selectionClause,
                propertySelectionArgs,
                null
        );

        // Stays null when the cursor is null or has no row; the field then starts empty.
        String playlistTitle = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                playlistTitle = cursor.getString(cursor.getColumnIndex("name"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.playlist__dialog_playlist_rename, null);
        mTitleEdit = (EditText) view.findViewById(R.id.playlist_name);
        mTitleEdit.setText(playlistTitle);

        // Cancel has no listener and only closes the dialog; the title reuses the enter-title
        // string.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.playlist__enter_title)
                .setView(view)
                .setPositiveButton(R.string.playlist__rename, mPositiveButtonOnClickListener)
                .setNegativeButton(R.string.playlist__cancel, null)
                .setCancelable(true)
                .create();
    }
}
