/*
 * Default import delegate: after an import, it shows the dialog built from the new video cache ids
 * on the given activity's fragment manager, tagged "playlist".
 */
package com.core.base.videoimport;

import android.support.v4.app.FragmentActivity;

import app.playlist.fragment.dialog.PlaylistSelectDialogFragment;

/**
 * After an import, offers to add the imported videos to a playlist.
 */
public class DefaultVideoImportDelegate implements VideoImportFragment.Delegate {
    private final FragmentActivity activity;

    public DefaultVideoImportDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideosImported(VideoImportFragment fragment, long[] videoCacheIds) {
        PlaylistSelectDialogFragment.newInstance(videoCacheIds).show(activity.getSupportFragmentManager(), "playlist");
    }
}
