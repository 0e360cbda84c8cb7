/*
 * Asks the user to confirm removing playlists given by id, listing their names, and removes them
 * through PlaylistUtil when confirmed. onCreateDialog reads the names from the video cache content
 * provider in one query and builds the message from them. The positive listener reads the same ids
 * again from the arguments. Cancel has no listener and only closes the dialog.
 */
package app.playlist.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.Toast;

import app.R;
import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.util.PlaylistUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaylistRemoveDialogFragment extends DialogFragment {
    private static final String TAG = PlaylistRemoveDialogFragment.class.getSimpleName();

    public static final String ARG_PLAYLIST_IDS = "playlistIds";

    /**
     * The ids are kept in the arguments so that both dialog creation and the confirm button can
     * read them.
     */
    public static PlaylistRemoveDialogFragment newInstance(long[] playlistIds) {
        PlaylistRemoveDialogFragment frag = new PlaylistRemoveDialogFragment();

        Bundle args = new Bundle();
        args.putLongArray(ARG_PLAYLIST_IDS, playlistIds);
        frag.setArguments(args);

        return frag;
    }

    private DialogInterface.OnClickListener mPositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            long [] playlistIds = getArguments().getLongArray(ARG_PLAYLIST_IDS);
            try {
                // Success or failure is reported by toast only; the exception is not passed on.
                PlaylistUtil.remove(getActivity(), playlistIds);
                Toast.makeText(getActivity(), R.string.playlist__playlists_removed, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.playlist__error_remove_playlists, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialogWindow = null;

        long[] playlistIds = getArguments().getLongArray(ARG_PLAYLIST_IDS);

        // With no ids, only a toast is shown and dialogWindow stays null, so the fragment shows no
        // dialog and goes away.
        if (playlistIds == null || playlistIds.length == 0) {
            Toast.makeText(getActivity(), R.string.playlist__select_playlist, Toast.LENGTH_SHORT).show();
            setShowsDialog(false);
            dismiss();
        } else {

            Uri uri = VideoCacheContentProvider.getContentUri(getActivity(),
                    VideoCacheContentProvider.Contract.Playlists.CONTENT_URI);

            // One "?" per id keeps the values out of the SQL text; for ids {4, 9} the clause
            // becomes "_id IN (?,?)" with arguments {"4", "9"}.
            String[] idPlaceholders = new String[playlistIds.length];
            String[] propertySelectionArgs = new String[playlistIds.length];
            for (int i = 0; i < playlistIds.length; i++) {
                idPlaceholders[i] = "?";
                propertySelectionArgs[i] = String.valueOf(playlistIds[i]);
            }

            String propertySelectionClause = "_id IN (" + TextUtils.join(",", idPlaceholders) + ")";

            // Rows come back sorted by _id, so names are listed in id order rather than array
            // order, and ids with no matching row add no name.
            Cursor cursor = getActivity().getContentResolver().query(
                    uri,
                    null,
                    propertySelectionClause,
                    propertySelectionArgs,
                    "_id"
            );

            List<String> playlistTitles = new ArrayList<>();

            try {
                while (cursor.moveToNext()) {
                    playlistTitles.add(cursor.getString(
                            cursor.getColumnIndex("name")
                    ));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The message is the confirmation text, a blank line, then one playlist name per line.
            String message = getString(R.string.playlist__remove_playlist_confirmation_message) + "\n\n" + TextUtils.join("\n", playlistTitles);

            dialogWindow =
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.playlist__remove_confirmation)
                            .setMessage(message)
                            .setPositiveButton(R.string.playlist__remove, mPositiveButtonOnClickListener)
                            .setNegativeButton(R.string.playlist__cancel, null)
                            .create();
        }

        return dialogWindow;
    }
}
