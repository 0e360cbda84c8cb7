/*
 * Shows the playlist picker with creation always allowed, then applies an add, move or copy of
 * videos to the playlist the user picks. getDelegate is overridden to return a local delegate, so
 * picks are handled here rather than by a DelegateProvider. Choosing create opens
 * PlaylistCreateDialogFragment with this fragment's own arguments. That fragment performs the same
 * action on the new playlist by itself, so nothing comes back here.
 */
package app.playlist.fragment.dialog;

import android.os.Bundle;
import android.widget.Toast;

import app.R;
import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;

public class PlaylistSelectDialogFragment extends GenericPlaylistSelectDialogFragment {

    private static final String TAG = PlaylistSelectDialogFragment.class.getSimpleName();

    public static final int ACTION_ADD = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_COPY = 3;

    public static final String ARG_ACTION = "action";
    public static final String ARG_VIDEO_CACHE_IDS = "videoCacheIds";
    public static final String ARG_PLAYLISTS_MEMBER_IDS = "playlistsMemberIds";

    private Delegate delegate = new Delegate() {
        @Override
        public void onSelectPlaylist(GenericPlaylistSelectDialogFragment dialog,
                Playlist playlist) {
            // Null comes from cancel, so nothing is changed.
            if (playlist != null) {
                performActionOnPlaylist(playlist);
            }
        }
    };

    public static PlaylistSelectDialogFragment newInstance(long[] videoCacheIds) {
        // The single-array form means add, with no member ids, since nothing is removed.
        return newInstance(ACTION_ADD, videoCacheIds, null);
    }

    public static PlaylistSelectDialogFragment newInstance(int action, long[] videoCacheIds, long[] playlistsMemberIds) {
        Bundle args = new Bundle();
        args.putInt(ARG_ACTION, action);
        args.putLongArray(ARG_VIDEO_CACHE_IDS, videoCacheIds);
        args.putLongArray(ARG_PLAYLISTS_MEMBER_IDS, playlistsMemberIds);

        // Always set, so the picker offers its create button.
        args.putBoolean(ARG_CREATE_ALLOWED, true);

        PlaylistSelectDialogFragment dialog = new PlaylistSelectDialogFragment();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected void createNewPlaylist() {
        // No target fragment is set, because the create dialog handles its result through its own
        // delegate.
        PlaylistCreateDialogFragment dialog = PlaylistCreateDialogFragment.newInstance(getArguments());
        dialog.show(getFragmentManager(), "playlist");
    }

    private void performActionOnPlaylist(Playlist playlist) {
        String errorMessage = null;
        String resultMessage = null;

        long playlistId = playlist.id;
        String playlistName = playlist.name;
        int action = getArguments().getInt(ARG_ACTION);
        long[] videoCacheIds = getArguments().getLongArray(ARG_VIDEO_CACHE_IDS);
        long[] playlistsMemberIds = getArguments().getLongArray(ARG_PLAYLISTS_MEMBER_IDS);

        try {

            // Videos are added first; for a move, the old memberships are removed only after the
            // add returns, so a failed add leaves them in place.
            PlaylistUtil.addVideos(getActivity(), playlistId, videoCacheIds);

            if (action == ACTION_MOVE) {
                PlaylistUtil.removeFromPlaylist(getActivity(), playlistsMemberIds);
            }

            // Copy and add make the same playlist changes; only the toast text differs.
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

        } catch (Exception e) {
            // Errors from either playlist call are caught and reported as a toast chosen by
            // action.
            switch (action) {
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
