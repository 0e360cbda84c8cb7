/*
 * Shows one list's image files in a single ImageView, one after another from a start position,
 * each for SLIDE_MILLIS. onCreateView reads the list's paths from the content provider, ordered by
 * their position column, then runs showNext. showNext shows the current path, advances position
 * and reposts itself on the main-thread handler until the paths run out. onDestroyView removes the
 * pending post, so no step runs after the view is gone.
 */
package com.app.slideshow.playlist;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.slideshow.SlideShowContentProvider;

import com.app.slideshow.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow: a list's images one after another, from a position, each for a few seconds.
 */
public class PlaylistItemFragment extends BaseFragment {
    /**
     * With 5 images shown from 0, they appear at 0, 3, 6, 9 and 12 seconds; the run at 15 seconds
     * finds position 5 equal to the size and stops.
     */
    static final long SLIDE_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> paths = new ArrayList<>();
    private ImageView imageView;
    private int position;

    public static PlaylistItemFragment newInstance(long listId) {
        return newInstance(listId, 0);
    }

    /**
     * The position is an index into the paths in their position order, not a value of the position
     * column; the one-argument newInstance starts at 0.
     */
    public static PlaylistItemFragment newInstance(long listId, int position) {
        PlaylistItemFragment fragment = new PlaylistItemFragment();
        Bundle args = new Bundle();
        args.putLong("listId", listId);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTrackerScreenName() {
        return "PlaylistItemFragment";
    }

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            // Once position reaches the size, nothing is reposted, so the last image stays on
            // screen; a start position at or past the end shows nothing.
            if (position < paths.size()) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
                imageView.setTag(paths.get(position));
                position++;
                handler.postDelayed(this, SLIDE_MILLIS);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getActivity());
        Cursor cursor = getActivity().getContentResolver().query(SlideShowContentProvider.getContentUri(getActivity(),
                SlideShowContentProvider.ListItem.class), new String[]{"path"}, "list_id = ?",
                new String[]{String.valueOf(getArguments().getLong("listId"))}, "position");
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        position = getArguments().getInt("position");
        // The first image is set at once, before the view is returned; later ones come by delayed
        // post.
        showNext.run();
        return imageView;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(showNext);
        super.onDestroyView();
    }
}
