/*
 * Binds image list rows into the playlist row layout. The name line shows the list name with its
 * image count, and the thumbnail is cleared. The row and its menu button both carry the
 * ImageListItem as a tag, so the overflow listener can find the list that was tapped.
 */
package com.app.slideshow.playlist;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import app.R;
import app.playlist.widget.PlaylistAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Image list rows, laid out as playlist rows: name and image count, with an overflow button; both
 * are tagged with the row's ImageListItem.
 */
public class PlaylistAdapter2 extends PlaylistAdapter {

    public PlaylistAdapter2(Context context, Cursor cursor, ImageLoader imageLoader) {
        super(context, cursor, imageLoader);
    }

    public void setOverflowClickListener(View.OnClickListener listener) {
        setMenuButtonOnClickListener(listener);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The image count both selects the plural string and fills it; for example, a list with 1
        // image uses the singular form.
        ImageListItem item = ImageListItem.fromCursor(cursor);
        ((TextView) view.findViewById(R.id.name)).setText(context.getResources().getQuantityString(
                R.plurals.slideshow__list_name_N_images, item.imageCount, item.name, item.imageCount));
        ((NetworkImageView) view.findViewById(R.id.thumbnail)).setImageUrl(null, imageLoader);
        view.setTag(R.id.tag_slide_show_info, item);
        view.findViewById(R.id.menu_button).setTag(R.id.tag_slide_show_info, item);
    }
}
