/*
 * Lets the user pick a destination list from a cursor the listener supplies and reports the choice
 * as a list id. The base class opens the cursor through openCursor and closes it. onSelectItem
 * turns a picked row into its _id, while the button codes -1 (cancel) and -2 (new list) pass
 * through as the id.
 */
package com.app.slideshow.playlist;

import android.database.Cursor;
import android.os.Bundle;

import app.R;
import app.widget.AbsGenericSelectDialogFragment;

/**
 * Picks the list to take images to: one of the lists the listener gives, or a new list (-2).
 * Cancel reports -1.
 */
public class DestinationDialogFragment extends AbsGenericSelectDialogFragment {

    public interface Listener {
        void onDestinationSelected(DestinationDialogFragment fragment, long destListId, Bundle restoreInfo);

        /**
         * The cursor must hold an _id column and a name column, which is shown as each row's
         * label.
         */
        Cursor queryDestinations(DestinationDialogFragment fragment, Bundle restoreInfo);
    }

    public interface Host {
        Listener getListener(DestinationDialogFragment fragment);
    }

    public static DestinationDialogFragment newInstance(boolean newListAllowed, Bundle restoreInfo) {
        DestinationDialogFragment fragment = new DestinationDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("newListAllowed", newListAllowed);
        args.putBundle("restoreInfo", restoreInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private Listener getListener() {
        Host host = getTargetFragment() instanceof Host ? (Host) getTargetFragment() : (Host) getActivity();
        return host.getListener(this);
    }

    @Override
    protected void onSelectItem(int position) {
        // Negative codes are kept as the id: picking row 3 sends that row's _id, Cancel sends -1
        // and the new list button sends -2.
        long listId = position;
        if (position >= 0) {
            getCursor().moveToPosition(position);
            listId = getCursor().getLong(getCursor().getColumnIndexOrThrow("_id"));
        }
        getListener().onDestinationSelected(this, listId, getArguments().getBundle("restoreInfo"));
    }

    @Override
    protected Cursor openCursor() {
        return getListener().queryDestinations(this, getArguments().getBundle("restoreInfo"));
    }

    @Override
    protected String getCursorLabelColumn() {
        return "name";
    }

    @Override
    protected CharSequence getCancelButtonTitle() {
        return getString(R.string.slideshow__cancel);
    }

    @Override
    protected CharSequence getCreateButtonTitle() {
        // A null title makes the base class leave out the new list button.
        return getArguments().getBoolean("newListAllowed") ? getString(R.string.slideshow__new_list) : null;
    }

    @Override
    protected CharSequence getDialogTitle() {
        return getString(R.string.slideshow__select_destination);
    }
}
