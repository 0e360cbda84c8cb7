/*
 * Lists the device's external videos by title in a multiple-choice list, backed by a MediaStore
 * cursor that lives as long as the view. When the import button is tapped, each checked row's
 * title and content URI are inserted into the video cache, the choices are cleared, and the new
 * ids go to the delegate. By default the delegate comes from the host activity, which must
 * implement DelegateProvider; subclasses may override getDelegate.
 */
package com.core.base.videoimport;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import app.R;
import app.playlist.provider.VideoCacheContentProvider;

import com.core.base.BaseFragment;

/**
 * Lists the device's videos; the checked ones are imported into the video cache and their new ids
 * go to the delegate.
 */
public class VideoImportFragment extends BaseFragment {

    public interface Delegate {
        void onVideosImported(VideoImportFragment fragment, long[] videoCacheIds);
    }

    public interface DelegateProvider {
        Delegate getDelegate(VideoImportFragment fragment);
    }

    private ListView listView;
    /**
     * Opened in onCreateView and closed in onDestroyView. The adapter and the import both read it,
     * so list positions are cursor positions.
     */
    private Cursor cursor;

    public static VideoImportFragment newInstance() {
        VideoImportFragment fragment = new VideoImportFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected String getTrackerScreenName() {
        return "VideoImportFragment";
    }

    protected Delegate getDelegate() {
        return ((DelegateProvider) getActivity()).getDelegate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_import__fragment, container, false);
        cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE}, null, null,
                MediaStore.Video.Media.TITLE);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                cursor, new String[]{MediaStore.Video.Media.TITLE}, new int[]{android.R.id.text1}, 0));
        view.findViewById(R.id.import_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importCheckedVideos();
            }
        });
        return view;
    }

    private void importCheckedVideos() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        Uri videos = VideoCacheContentProvider.getContentUri(getActivity(), VideoCacheContentProvider.Contract.Videos.CONTENT_URI);
        long[] videoCacheIds = new long[listView.getCheckedItemCount()];
        // With nothing checked, the user sees a hint, and neither the provider nor the delegate is
        // called.
        if (videoCacheIds.length == 0) {
            Toast.makeText(getActivity(), R.string.video_import__select_videos, Toast.LENGTH_SHORT).show();
            return;
        }
        // i walks the sparse array's entries, and n is the next free slot in the ids array. An
        // entry can hold false after its row was unchecked, so only true entries are imported.
        // Example: rows 2 and 5 checked and row 3 checked then unchecked gives entries 2, 3, 5
        // with values true, false, true, which fill slots 0 and 1.
        for (int i = 0, n = 0; i < checked.size(); i++) {
            if (checked.valueAt(i) && cursor.moveToPosition(checked.keyAt(i))) {
                ContentValues values = new ContentValues();
                values.put("title", cursor.getString(1));
                // The stored uri is the video's MediaStore content URI, built from its _ID column.
                values.put("uri", ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        cursor.getLong(0)).toString());
                // parseId reads the new row's id from the URI that insert returns.
                videoCacheIds[n++] = ContentUris.parseId(getActivity().getContentResolver().insert(videos, values));
            }
        }
        listView.clearChoices();
        // clearChoices leaves the rows on screen drawn checked until the list lays them out again.
        listView.requestLayout();
        getDelegate().onVideosImported(this, videoCacheIds);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cursor.close();
    }
}
