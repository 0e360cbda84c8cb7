package com.app.slideshow.playlist;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Image list rows: name and image count, with an overflow button; both are tagged with the row's
 * ImageListItem.
 */
public class PlaylistAdapter2 extends CursorAdapter {
    private final ImageLoader imageLoader;
    private View.OnClickListener overflowClickListener;

    public PlaylistAdapter2(Context context, Cursor cursor, ImageLoader imageLoader) {
        super(context, cursor, 0);
        this.imageLoader = imageLoader;
    }

    public void setOverflowClickListener(View.OnClickListener listener) {
        overflowClickListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.playlist__row_playlist, parent, false);
        ((NetworkImageView) view.findViewById(R.id.thumbnail)).setDefaultImageResId(R.drawable.playlist__thumbnail);
        view.findViewById(R.id.menu_button).setOnClickListener(overflowClickListener);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageListItem item = ImageListItem.fromCursor(cursor);
        ((TextView) view.findViewById(R.id.name)).setText(context.getResources().getQuantityString(
                R.plurals.slideshow__list_name_N_images, item.imageCount, item.name, item.imageCount));
        ((NetworkImageView) view.findViewById(R.id.thumbnail)).setImageUrl(null, imageLoader);
        view.setTag(R.id.tag_slide_show_info, item);
        view.findViewById(R.id.menu_button).setTag(R.id.tag_slide_show_info, item);
    }
}
