/*
 * Shows each row of the provider's ImageList table in a ListView, fed by a CursorLoader, and turns
 * row taps, per-row overflow popup choices and options-menu items into calls on an
 * ImageListListener. The listener is fetched on every event from the host: the target fragment
 * when it implements ImageListHost, otherwise the activity. Each row view carries its
 * ImageListItem as a tag under R.id.tag_slide_show_info, and both click paths read the item back
 * from there. The adapter is created in onCreateView with no cursor and only shows rows once the
 * loader delivers one to bindCursor.
 */
package com.app.slideshow.playlist;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import app.R;
import app.playlist.Constants;
import app.playlist.volley.VolleyUtil;
import app.slideshow.SlideShowContentProvider;

import com.android.volley.toolbox.ImageLoader;
import com.app.slideshow.BaseFragment;

/**
 * manages playlists
 */
public class ImageListFragment extends BaseFragment {

    /**
     * Gives the fragment an empty argument Bundle, so code such as
     * SlideShowMasterFragment.attachTargetWithListId can add entries to getArguments() without
     * first creating it.
     */
    public static ImageListFragment newInstance() {
        ImageListFragment fragment = new ImageListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected String getTrackerScreenName() {
        return "ImageListFragment";
    }

    private static final String TAG = ImageListFragment.class.getSimpleName();
    private ListView listView;
    private PlaylistAdapter2 adapter;
    private ImageLoader imageLoader;

    public static interface ImageListHost {
        public ImageListListener getListener(ImageListFragment fragment);
    }

    public static interface ImageListListener {
        public void onItemClick(ImageListItem info);
        public void onPlayRequested(ImageListItem info);
        public void onAddRequested();
        public void onImportRequested(ImageListItem info);
        public void onRenameRequested(ImageListItem info);
        public void onRemoveRequested(ImageListItem info);
    }

    /**
     * Prefers the target fragment as host and otherwise casts the activity, so an activity that
     * does not implement ImageListHost fails with a ClassCastException as soon as the first click
     * or menu event asks for the listener.
     */
    private ImageListHost getImageListHost() {
        Fragment f = getTargetFragment();
        if(f instanceof ImageListHost) return (ImageListHost)f;
        return (ImageListHost)getActivity();
    }

    /**
     * Resolved again on every event instead of being stored, so the listener always comes from
     * whichever host is current at that moment.
     */
    private ImageListListener getListener() {
        return getImageListHost().getListener(this);
    }

    /**
     * Captures the row's item for the popup's lifetime. Each known id is forwarded to the matching
     * listener method and returns true; cancel is also consumed with true but does nothing;
     * unknown ids return false so the menu treats them as unhandled.
     */
    private PopupMenu.OnMenuItemClickListener createMenuItemListener(final ImageListItem item) {
        return new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                boolean result = true;
                int id = menuItem.getItemId();
                if(id == R.id.menu_play)
                    getListener().onPlayRequested(item);
                else if (id == R.id.menu_rename)
                    getListener().onRenameRequested(item);
                else if(id == R.id.menu_remove) {
                    getListener().onRemoveRequested(item);
                } else if(id == R.id.menu_import) {
                    getListener().onImportRequested(item);
                } else if(id == R.id.menu_cancel) {
                    //nothing to do
                } else {
                    result = false;
                }
                return result;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        imageLoader = VolleyUtil.createImageLoader(getActivity(), Constants.IMAGE_CACHE_SIZE);

        View view = inflater.inflate(R.layout.image_importer__fragment_list, container, false);

        listView = (ListView)view.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);

        // Starts with a null cursor, so the list is empty until onLoadFinished passes the loaded
        // cursor to changeCursor.
        adapter = new PlaylistAdapter2(getActivity(), null, imageLoader);
        adapter.setOverflowClickListener(overflowClickListener);
        listView.setAdapter(adapter);

        Bundle loaderArgs = new Bundle();
        // Uses loader id 1 with empty args; because initLoader reuses an existing loader with the
        // same id, a recreated view receives the earlier cursor again instead of starting a fresh
        // query.
        getLoaderManager().initLoader(1, loaderArgs, loaderCallbacks);

        setActionBarTitle(R.string.slideshow__fragment_title);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.slideshow__index_options, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        int id = item.getItemId();
        // The add item has no row to act on, and import passes null so no target list is chosen;
        // SlideShowMasterFragment turns that null into list id -1.
        if (id == R.id.menu_add) {
            getListener().onAddRequested();
        } else if(id == R.id.menu_import) {
            getListener().onImportRequested(null);
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    private View.OnClickListener overflowClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ImageListItem list = (ImageListItem)v.getTag(R.id.tag_slide_show_info);
            PopupMenu popup = new PopupMenu(getActivity(), v);
            popup.inflate(R.menu.slideshow__index_popup);
            Menu menu = popup.getMenu();
            // Play is dropped for lists that have no images; for example an imageCount of 0 leaves
            // only rename, remove, import and cancel in the popup.
            if(list.imageCount <= 0)
                menu.removeItem(R.id.menu_play);
            popup.setOnMenuItemClickListener(createMenuItemListener(list));
            popup.show();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Adapter adapter = parent.getAdapter();
            // Positions count header views first; with one header, position 0 is the header
            // itself, and 0 - 1 < 0 returns before any listener call.
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headers = (HeaderViewListAdapter) adapter;
                if (position - headers.getHeadersCount() < 0)
                    return;
            }
            ImageListItem item = (ImageListItem) view.getTag(R.id.tag_slide_show_info);
            // Rows without the tag, such as footers, are ignored rather than causing a call with a
            // null item.
            if (item != null)
                getListener().onItemClick(item);
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            FragmentActivity activity = getActivity();
            Uri uri = SlideShowContentProvider.getContentUri(activity, SlideShowContentProvider.ImageList.class);
            // No projection and no selection, so every column of every list row is loaded, ordered
            // by _id.
            return new CursorLoader(activity, uri, null, null, null, "_id");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            bindCursor(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            // Detaches the cursor when the loader resets; the null check covers a reset that
            // arrives before onCreateView has created the adapter.
            if(adapter != null) {
                adapter.swapCursor(null);
            }
        }

        public void bindCursor(Loader<Cursor> loader, Cursor data)
        {
            adapter.changeCursor(data);

            // Once data is bound, hides the action bar's indeterminate progress indicator.
            getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
        }
    };
}
