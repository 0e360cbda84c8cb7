/*
 * Lists existing playlists from a cursor in a select dialog and reports the chosen playlist, or
 * null, to a Delegate found on the target fragment or the activity. The base class turns clicks
 * into onSelectItem positions, with -1 for cancel and -2 for the create button. For -2 it shows a
 * GenericPlaylistCreateDialogFragment with this fragment as target. Because this class is that
 * dialog's DelegateProvider, the new playlist, or null on its cancel, comes back through
 * createDelegate as an ordinary selection. The "createAllowed" argument decides whether a create
 * button title is supplied.
 */
package app.playlist.fragment.dialog;

import android.database.Cursor;
import android.os.Bundle;

import app.R;
import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;
import app.widget.AbsGenericSelectDialogFragment;

public class GenericPlaylistSelectDialogFragment extends AbsGenericSelectDialogFragment  implements GenericPlaylistCreateDialogFragment.DelegateProvider {

    public interface DelegateProvider {
        Delegate getDelegate(GenericPlaylistSelectDialogFragment dialog);
    }

    public interface Delegate {
        void onSelectPlaylist(GenericPlaylistSelectDialogFragment dialog, Playlist playlist);
    }

    public static final String ARG_CREATE_ALLOWED = "createAllowed";

    /**
     * Forwards the create dialog's result unchanged, so a cancelled create looks the same to the
     * delegate as a cancelled select.
     */
    private GenericPlaylistCreateDialogFragment.Delegate createDelegate = new GenericPlaylistCreateDialogFragment.Delegate() {
        @Override
        public void onCreatePlaylist(GenericPlaylistCreateDialogFragment dialog, Playlist playlist) {
            getDelegate().onSelectPlaylist(GenericPlaylistSelectDialogFragment.this, playlist);
        }
    };

    public static GenericPlaylistSelectDialogFragment newInstance() {
        // Without the flag, creation is off.
        return newInstance(false);
    }

    /**
     * Supplies only the "createAllowed" argument.
     */
    public static GenericPlaylistSelectDialogFragment newInstance(boolean createAllowed) {
        final Bundle args = new Bundle();
        args.putBoolean(ARG_CREATE_ALLOWED, createAllowed);

        GenericPlaylistSelectDialogFragment dialog = new GenericPlaylistSelectDialogFragment();
        dialog.setArguments(args);

        return dialog;
    }

    protected DelegateProvider getDelegateProvider() {
        return getTargetFragment() instanceof DelegateProvider
                ? (DelegateProvider) getTargetFragment()
                : getActivity() instanceof DelegateProvider
                ? (DelegateProvider) getActivity()
                : null;
    }

    protected Delegate getDelegate() {
        return getDelegateProvider().getDelegate(this);
    }

    @Override
    protected void onSelectItem(int position) {
        // -1: cancel (no playlist), -2: create a new playlist
        if (position == -1) {
            getDelegate().onSelectPlaylist(this, null);
        } else if (position == -2) {
            createNewPlaylist();
        } else {
            Cursor cursor = getCursor();

            // If the position is out of range for the cursor, nothing is reported.
            if (cursor.moveToPosition(position)) {
                Playlist playlist = Playlist.createFromCursor(cursor);

                getDelegate().onSelectPlaylist(this, playlist);
            }
        }
    }

    @Override
    public GenericPlaylistCreateDialogFragment.Delegate getDelegate(GenericPlaylistCreateDialogFragment dialog) {
        return createDelegate;
    }

    protected void createNewPlaylist() {
        GenericPlaylistCreateDialogFragment dialog = GenericPlaylistCreateDialogFragment.newInstance();

        // Setting the target makes the create dialog's getDelegateProvider pick this fragment
        // before the activity.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "playlist");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    protected boolean isCreateAllowed() {
        // Defaults to false when the key is absent.
        return getArguments().getBoolean(ARG_CREATE_ALLOWED, false);
    }


    @Override
    protected Cursor openCursor() {
        return PlaylistUtil.openCursorForPlaylists(getActivity());
    }

    @Override
    protected String getCursorLabelColumn() {
        // Names the cursor column shown as each row's label; on selection the cursor is moved to
        // that row and handed to Playlist.createFromCursor.
        return "name";
    }


    @Override
    protected CharSequence getCancelButtonTitle() {
        return getString(R.string.playlist__cancel);
    }

    @Override
    protected CharSequence getCreateButtonTitle() {
        // Returns null instead of a title when creation is not allowed.
        return isCreateAllowed()
                ? getString(R.string.playlist__new_playlist)
                : null;
    }

    @Override
    protected CharSequence getDialogTitle() {
        return getString(R.string.playlist__title_select_playlist);
    }
}
