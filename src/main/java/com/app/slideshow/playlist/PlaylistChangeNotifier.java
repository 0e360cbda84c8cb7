/*
 * Sends a change notification on the image lists content uri, so observers registered on it, such
 * as cursor loaders, reload. The single shared instance holds no state.
 */
package com.app.slideshow.playlist;

import android.content.Context;

import app.slideshow.SlideShowContentProvider;

/**
 * Tells the pages that show image lists that the lists changed.
 */
public class PlaylistChangeNotifier {
    private static final PlaylistChangeNotifier INSTANCE = new PlaylistChangeNotifier();

    public static PlaylistChangeNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyChanged(Context context) {
        context.getContentResolver().notifyChange(
                SlideShowContentProvider.getContentUri(context, SlideShowContentProvider.ImageList.class), null);
    }
}
