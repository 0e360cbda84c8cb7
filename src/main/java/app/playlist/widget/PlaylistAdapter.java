/*
 * Binds playlist cursor rows, such as those from PlaylistUtil.openCursorForPlaylists, to list rows
 * that show a name and a network thumbnail. Thumbnails load through the given image loader. The
 * row and its menu button carry tags that let the shared click listener tell which playlist was
 * tapped.
 */
package app.playlist.widget;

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
 * Playlist rows: name and thumbnail, with a menu button tagged with the playlist id.
 */
public class PlaylistAdapter extends CursorAdapter {
    protected final ImageLoader imageLoader;
    private View.OnClickListener menuButtonOnClickListener;

    public PlaylistAdapter(Context context, Cursor cursor, ImageLoader imageLoader) {
        super(context, cursor, 0);
        this.imageLoader = imageLoader;
    }

    public void setMenuButtonOnClickListener(View.OnClickListener listener) {
        menuButtonOnClickListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.playlist__row_playlist, parent, false);
        ((NetworkImageView) view.findViewById(R.id.thumbnail)).setDefaultImageResId(R.drawable.playlist__thumbnail);
        // The listener is fixed when a row view is made, so set it before the list first draws;
        // rows made earlier keep the old one.
        view.findViewById(R.id.menu_button).setOnClickListener(menuButtonOnClickListener);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every field is rebound on each call, since a recycled view may have shown another
        // playlist. A NULL thumbnail_url, from a playlist with no members, makes NetworkImageView
        // show the default image.
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        ((TextView) view.findViewById(R.id.name)).setText(name);
        ((NetworkImageView) view.findViewById(R.id.thumbnail)).setImageUrl(
                cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")), imageLoader);
        view.setTag(R.id.TAG_PLAYLIST_NAME, name);
        view.findViewById(R.id.menu_button).setTag(R.id.TAG_PLAYLIST_ID, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }
}
