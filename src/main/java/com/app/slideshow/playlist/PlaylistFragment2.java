/*
 * Shows the items of one image list as thumbnail rows, loaded from the content provider by a
 * loader in position order. Tapping a row, ticking a row's checkbox, choosing import and choosing
 * delete, move or copy are all handed to a listener found through Host. The checked rows are kept
 * in a map keyed by cursor position. The map is cleared whenever new data loads and after an
 * action whose callback reports success.
 */
package com.app.slideshow.playlist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import app.R;
import app.slideshow.SlideShowContentProvider;

import com.app.slideshow.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One list's images. A tap opens the slideshow at that image; the checked images can be deleted,
 * moved or copied to another list, and images can be imported into the list.
 */
public class PlaylistFragment2 extends BaseFragment {

    public enum Action {
        Delete, Move, Copy
    }

    /**
     * Built by itemAt from the current cursor: position is the row, playlistItemId is the row's
     * _id and imageId is its image_id.
     */
    public static class Item {
        public int position;
        public long playlistItemId;
        public long imageId;
    }

    public interface Callback {
        void onResult(boolean result);
    }

    public interface Listener {
        void onItemClicked(PlaylistFragment2 fragment, Item item);

        void onItemChecked(PlaylistFragment2 fragment, Item item, boolean value, SparseBooleanArray selectedItems);

        void onActionRequested(PlaylistFragment2 fragment, Action action, List<Item> items, Callback cb);

        void onImportRequested(PlaylistFragment2 fragment);
    }

    public interface Host {
        Listener getListener(PlaylistFragment2 fragment);
    }

    /**
     * Keys are cursor positions, which shift when the data reloads; that is why each load clears
     * the map.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private CursorAdapter adapter;

    /**
     * Only the list's id and name are kept, in the arguments, so the fragment can be recreated
     * from them.
     */
    public static PlaylistFragment2 newInstance(ImageListItem list) {
        PlaylistFragment2 fragment = new PlaylistFragment2();
        Bundle args = new Bundle();
        args.putLong("listId", list.listId);
        args.putString("name", list.name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTrackerScreenName() {
        return "PlaylistFragment2";
    }

    public long getListId() {
        return getArguments().getLong("listId");
    }

    private Listener getListener() {
        Fragment target = getTargetFragment();
        // The target fragment is used when it implements Host; otherwise the activity must
        // implement it.
        Host host = target instanceof Host ? (Host) target : (Host) getActivity();
        return host.getListener(this);
    }

    private Item itemAt(int position) {
        Cursor cursor = adapter.getCursor();
        // Needs a loaded cursor; the position comes from a click or from the checked map of the
        // same cursor.
        cursor.moveToPosition(position);
        Item item = new Item();
        item.position = position;
        item.playlistItemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        item.imageId = cursor.getLong(cursor.getColumnIndexOrThrow("image_id"));
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_importer__fragment_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        adapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.slideshow__row_image, parent, false);
            }

            @Override
            public void bindView(View row, Context context, final Cursor cursor) {
                // Captured for the checkbox listener. A row view can be reused for other
                // positions, so each bind sets a new listener.
                final int position = cursor.getPosition();
                BitmapFactory.Options thumbnail = new BitmapFactory.Options();
                // Decodes at one eighth of the width and height; for example, a 4000 by 3000 image
                // becomes a 500 by 375 bitmap.
                thumbnail.inSampleSize = 8;
                ((ImageView) row.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(
                        cursor.getString(cursor.getColumnIndexOrThrow("path")), thumbnail));
                CheckBox check = (CheckBox) row.findViewById(R.id.check);
                // Rows are reused, so the box is set from the map on every bind rather than left
                // with an earlier row's state.
                check.setChecked(checked.get(position));
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean value = ((CheckBox) v).isChecked();
                        checked.put(position, value);
                        getListener().onItemChecked(PlaylistFragment2.this, itemAt(position), value, checked);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                getListener().onItemClicked(PlaylistFragment2.this, itemAt(position));
            }
        });
        // Loads only this list's items, sorted by position, which matches the order addItems gives
        // them.
        getLoaderManager().initLoader(2, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(getActivity(), SlideShowContentProvider.getContentUri(getActivity(),
                        SlideShowContentProvider.ListItem.class), null, "list_id = ?",
                        new String[]{String.valueOf(getListId())}, "position");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Clearing first keeps old positions from being applied to the new rows.
                checked.clear();
                adapter.changeCursor(data);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // swapCursor, unlike changeCursor, does not close the old cursor; the loader
                // releases it.
                adapter.swapCursor(null);
            }
        });
        getActionBar().setTitle(getArguments().getString("name"));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.slideshow__list_options, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_import) {
            getListener().onImportRequested(this);
            return true;
        }
        // Each menu id maps to one action; any other id gives null and goes to the default
        // handling.
        Action action = id == R.id.menu_remove ? Action.Delete : id == R.id.menu_move ? Action.Move
                : id == R.id.menu_copy ? Action.Copy : null;
        if (action == null) {
            return super.onOptionsItemSelected(menuItem);
        }
        List<Item> items = new ArrayList<>();
        // Only true entries count, because unticked rows stay in the map with false.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                items.add(itemAt(checked.keyAt(i)));
            }
        }
        getListener().onActionRequested(this, action, items, new Callback() {
            @Override
            public void onResult(boolean result) {
                // A false result keeps the checks. On success the map is cleared and the rows are
                // rebound, so every box shows unticked.
                if (result) {
                    checked.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return true;
    }
}
