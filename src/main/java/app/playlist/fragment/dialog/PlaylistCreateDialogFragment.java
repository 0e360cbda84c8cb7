/*
 * Extends the name prompt so that, once the new playlist is stored, it runs one action taken from
 * its arguments: only announce the creation, or add, move or copy the videos given by id into it.
 * getDelegate is overridden to return the local delegate, so the result stays in this fragment and
 * no DelegateProvider is consulted. PlaylistSelectDialogFragment opens it through
 * newInstance(Bundle), passing its own arguments. The keys and action numbers match that class's
 * constants, so that bundle reads back the same way here.
 */
package app.playlist.fragment.dialog;

import android.os.Bundle;
import android.widget.Toast;

import app.R;
import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;

public class PlaylistCreateDialogFragment extends GenericPlaylistCreateDialogFragment {

    private static final String TAG = PlaylistCreateDialogFragment.class.getSimpleName();

    /**
     * These are the values stored under ARG_ACTION; 1 to 3 equal PlaylistSelectDialogFragment's
     * constants.
     */
    public static final int ACTION_CREATE = 0;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_COPY = 3;

    public static final String ARG_ACTION = "action";
    public static final String ARG_VIDEO_CACHE_IDS = "videoCacheIds";
    public static final String ARG_PLAYLISTS_MEMBER_IDS = "playlistsMemberIds";

    private Delegate delegate = new Delegate() {
        @Override
        public void onCreatePlaylist(GenericPlaylistCreateDialogFragment dialog,
                Playlist playlist) {
            // A null playlist means the user cancelled, so no action runs.
            if (playlist != null) {
                performActionOnPlaylist(playlist);
            }
        }
    };


    public static PlaylistCreateDialogFragment newInstance() {
        PlaylistCreateDialogFragment fragment = new PlaylistCreateDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_ACTION, ACTION_CREATE);

        fragment.setArguments(args);
        return fragment;
    }

    public static PlaylistCreateDialogFragment newInstance(long [] videoCacheIds) {
        PlaylistCreateDialogFragment fragment = new PlaylistCreateDialogFragment();

        Bundle args = new Bundle();
        args.putLongArray(ARG_VIDEO_CACHE_IDS, videoCacheIds);

        fragment.setArguments(args);
        return fragment;
    }

    public static PlaylistCreateDialogFragment newInstance(Bundle args) {
        PlaylistCreateDialogFragment fragment = new PlaylistCreateDialogFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    private void performActionOnPlaylist(Playlist playlist) {
        String errorMessage = null;
        String resultMessage	= null;

        long playlistId		= playlist.id;
        String playlistName	= playlist.name;
        // getInt returns 0, which is ACTION_CREATE, when no action was stored.
        int action				= getArguments().getInt(ARG_ACTION);
        long [] videoCacheIds	= getArguments().getLongArray(ARG_VIDEO_CACHE_IDS);
        long [] playlistsMemberIds = getArguments().getLongArray(ARG_PLAYLISTS_MEMBER_IDS);

        try {
            if (action == ACTION_CREATE) {

                Toast.makeText(getActivity(), R.string.playlist__playlist_created, Toast.LENGTH_SHORT).show();

            } else {
                // Add, move and copy all start by adding the videos to the new playlist; add and
                // copy differ only in the message.
                PlaylistUtil.addVideos(getActivity(), playlistId, videoCacheIds);

                // Removing the original members comes after the add, so if addVideos throws, the
                // old entries stay where they were.
                if (action == ACTION_MOVE) {
                    PlaylistUtil.removeFromPlaylist(getActivity(), playlistsMemberIds);
                }

                switch (action) {
                    case ACTION_ADD:
                        resultMessage = getString(R.string.playlist__videos_added_to_playlist, playlistName);
                        break;
                    case ACTION_MOVE:
                        resultMessage = getString(R.string.playlist__videos_moved_to_playlist, playlistName);
                        break;
                    case ACTION_COPY:
                        resultMessage = getString(R.string.playlist__videos_copied_to_playlist, playlistName);
                        break;
                }
                Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception from the playlist calls lands here and is shown as a toast chosen by
            // action, instead of leaving the method.
            switch (action) {
                case ACTION_CREATE:
                    errorMessage = getString(R.string.playlist__error_create_playlist);
                    break;
                case ACTION_ADD:
                    errorMessage = getString(R.string.playlist__error_add_to_playlist);
                    break;
                case ACTION_MOVE:
                    errorMessage = getString(R.string.playlist__error_move_to_playlist);
                    break;
                case ACTION_COPY:
                    errorMessage = getString(R.string.playlist__error_copy_to_playlist);
                    break;
            }
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
