/*
 * Import screen bound to one playlist. Instead of asking the host activity for a delegate, it
 * supplies its own, which adds the new video cache ids to the playlist from its arguments and then
 * pops the back stack to leave the screen.
 */
package com.core.base.importer;

import android.os.Bundle;

import app.playlist.util.PlaylistUtil;

import com.core.base.videoimport.VideoImportFragment;

/**
 * The video import screen for one playlist: the imported videos are added to it and the screen
 * closes.
 */
public class ImportFragment extends VideoImportFragment {
    private static final String ARG_PLAYLIST_ID = "playlistId";

    public static ImportFragment newInstance(long playlistId) {
        ImportFragment fragment = new ImportFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PLAYLIST_ID, playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Delegate getDelegate() {
        // A new delegate is made on each call, and it reads the playlist id only when an import
        // finishes.
        return new Delegate() {
            @Override
            public void onVideosImported(VideoImportFragment fragment, long[] videoCacheIds) {
                PlaylistUtil.addVideos(getActivity(), getArguments().getLong(ARG_PLAYLIST_ID), videoCacheIds);
                getFragmentManager().popBackStack();
            }
        };
    }
}
