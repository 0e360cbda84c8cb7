/*
 * Shows the device's images, sorted by title, in a multiple-choice list and hands checked images
 * to a listener as position and content uri pairs. Each tap reports the row's new checked state.
 * The import button collects every checked row and passes a Callback, through which the listener
 * unchecks each row it has imported. The image cursor is opened in onCreateView and closed in
 * onDestroyView.
 */
package com.app.slideshow.playlist;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.R;

import com.app.slideshow.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images; import hands the checked ones to the host's listener, which marks
 * each one imported (it is unchecked then).
 */
public class ImportDialogFragment extends BaseFragment {

    public static class Item {
        /**
         * The row's position in the list when the item was built; onImported unchecks this row.
         */
        public final int position;
        public final Uri source;

        Item(int position, Uri source) {
            this.position = position;
            this.source = source;
        }
    }

    public interface Callback {
        void onImported(Item item);
    }

    public interface Listener {
        void onItemChecked(ImportDialogFragment fragment, Item item, boolean value, SparseBooleanArray selectedItems);

        void onImportRequested(ImportDialogFragment fragment, List<Item> items, Callback callback);
    }

    public interface Host {
        Listener getListener(ImportDialogFragment fragment);
    }

    private ListView listView;
    /**
     * Opened in onCreateView and closed in onDestroyView; itemAt and the adapter read from it in
     * between.
     */
    private Cursor cursor;

    public static ImportDialogFragment newInstance() {
        ImportDialogFragment fragment = new ImportDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected String getTrackerScreenName() {
        return "ImportDialogFragment";
    }

    private Listener getListener() {
        Host host = getTargetFragment() instanceof Host ? (Host) getTargetFragment() : (Host) getActivity();
        return host.getListener(this);
    }

    private Item itemAt(int position) {
        cursor.moveToPosition(position);
        // Column 0 is _ID in the query's projection, and the uri is the images collection uri with
        // that id appended.
        return new Item(position, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_import__fragment, container, false);
        cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE}, null, null,
                MediaStore.Images.Media.TITLE);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                cursor, new String[]{MediaStore.Images.Media.TITLE}, new int[]{android.R.id.text1}, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // In multiple-choice mode the list toggles the row before calling this listener,
                // so isItemChecked gives the state after the tap.
                getListener().onItemChecked(ImportDialogFragment.this, itemAt(position),
                        listView.isItemChecked(position), listView.getCheckedItemPositions());
            }
        });
        view.findViewById(R.id.import_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Item> items = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // The checked positions can hold rows set to false after being unchecked, so only
                // true entries become items.
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        items.add(itemAt(checked.keyAt(i)));
                    }
                }
                getListener().onImportRequested(ImportDialogFragment.this, items, new Callback() {
                    @Override
                    public void onImported(final Item item) {
                        // The listener may call onImported from any thread, so the uncheck is
                        // posted to the list's thread. Unchecking this way does not run the item
                        // click listener, so onItemChecked is not called for it.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setItemChecked(item.position, false);
                            }
                        });
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cursor.close();
    }
}
