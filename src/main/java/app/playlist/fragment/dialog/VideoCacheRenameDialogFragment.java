/*
 * Builds a dialog for renaming one cached video. It reads the current title from the video cache
 * provider by id, prefills a text field with it, and writes the edited title back to the same row
 * when the rename button is pressed. The id comes from the fragment arguments that newInstance
 * sets.
 */
package app.playlist.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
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

/**
 * A rename dialog for a cached video's title, prefilled with the current one.
 */
public class VideoCacheRenameDialogFragment extends DialogFragment {

    private static final String ARG_VIDEO_CACHE_ID = "videoCacheId";

    public static VideoCacheRenameDialogFragment newInstance(long videoCacheId) {
        VideoCacheRenameDialogFragment frag = new VideoCacheRenameDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_VIDEO_CACHE_ID, videoCacheId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ContentResolver resolver = getActivity().getContentResolver();
        // Appending the id gives a single-video uri, so both the query and the update below touch
        // only that row.
        final Uri uri = ContentUris.withAppendedId(VideoCacheContentProvider.getContentUri(getActivity(),
                VideoCacheContentProvider.Contract.Videos.CONTENT_URI), getArguments().getLong(ARG_VIDEO_CACHE_ID));
        // The query runs on the calling thread while the dialog is being built.
        Cursor cursor = resolver.query(uri, new String[]{"title"}, null, null, null);
        View view = getActivity().getLayoutInflater().inflate(R.layout.playlist__dialog_playlist_rename, null);
        final EditText titleEdit = (EditText) view.findViewById(R.id.playlist_name);
        try {
            // A missing row leaves the field empty, and the cursor is closed in finally either
            // way.
            if (cursor.moveToFirst()) {
                titleEdit.setText(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.playlist__enter_title)
                .setView(view)
                .setPositiveButton(R.string.playlist__rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newTitle = titleEdit.getText().toString();
                        // An empty title does nothing: there is no update and no toast. The update
                        // makes the provider notify its uris, so lists that show the title reload.
                        if (!TextUtils.isEmpty(newTitle)) {
                            ContentValues values = new ContentValues();
                            values.put("title", newTitle);
                            resolver.update(uri, values, null, null);
                            Toast.makeText(getActivity(), R.string.playlist__video_renamed, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.playlist__cancel, null)
                .create();
    }
}
