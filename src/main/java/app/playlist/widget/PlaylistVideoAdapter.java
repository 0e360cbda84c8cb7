/*
 * Shows a playlist's member rows through a list that maps each row position to a cursor position.
 * Removes and drops therefore change only what is on screen, not the database. Each new cursor
 * resets the mapping to cursor order, and every position-based adapter call goes through the
 * mapping before reaching the cursor.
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

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist's videos: title and thumbnail, with a menu button tagged with the row's MemberInfo.
 * Rows removed or dropped elsewhere keep their new place until the next cursor arrives.
 */
public class PlaylistVideoAdapter extends CursorAdapter {

    /**
     * Tag for the menu button: id is the playlist_members row id, and videoCacheId is the video
     * that row points at.
     */
    public static class MemberInfo {
        public long id;
        public long videoCacheId;
    }

    private final ImageLoader imageLoader;
    private View.OnClickListener menuButtonOnClickListener;
    private boolean actionMode;
    /** row position -> cursor position */
    private final List<Integer> order = new ArrayList<>();

    public PlaylistVideoAdapter(Context context, Cursor cursor, ImageLoader imageLoader) {
        super(context, cursor, 0);
        this.imageLoader = imageLoader;
    }

    public void setMenuButtonOnClickListener(View.OnClickListener listener) {
        menuButtonOnClickListener = listener;
    }

    /**
     * In action mode the rows are checked by a tap, and show no menu button or drag handle.
     */
    public void setActionMode(boolean actionMode) {
        this.actionMode = actionMode;
        // Rebinds the visible rows so bindView can hide or show the menu button and drag handle.
        notifyDataSetChanged();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // changeCursor also passes through here, so each new cursor starts in its own order and
        // earlier removes and drops are dropped.
        order.clear();
        for (int i = 0; newCursor != null && i < newCursor.getCount(); i++) {
            order.add(i);
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public int getCount() {
        // Counts the mapping, so a removed row is no longer counted even though its cursor row
        // remains.
        return getCursor() == null ? 0 : order.size();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(order.get(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(order.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView moves the cursor to the mapped position before binding, so bindView reads
        // the intended row.
        return super.getView(order.get(position), convertView, parent);
    }

    public void remove(int which) {
        // For example, order [0, 1, 2, 3] becomes [0, 2, 3] after remove(1), and row 1 then shows
        // cursor row 2.
        order.remove(which);
        notifyDataSetChanged();
    }

    /**
     * The row follows the finger in the list view itself; the adapter changes on drop.
     */
    public void drag(int from, int to) {
    }

    public void drop(int from, int to) {
        // Takes row positions, not cursor positions: order [0, 1, 2, 3] becomes [1, 2, 0, 3] after
        // drop(0, 2).
        order.add(to, order.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.playlist__row_playlist_video, parent, false);
        ((NetworkImageView) view.findViewById(R.id.thumbnail)).setDefaultImageResId(R.drawable.playlist__thumbnail);
        view.findViewById(R.id.menu_button).setOnClickListener(menuButtonOnClickListener);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ((NetworkImageView) view.findViewById(R.id.thumbnail)).setImageUrl(
                cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")), imageLoader);
        MemberInfo info = new MemberInfo();
        // The member query aliases playlist_members._id as _id, so this is the member id, not the
        // video id.
        info.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        info.videoCacheId = cursor.getLong(cursor.getColumnIndexOrThrow("video_cache_id"));
        View menuButton = view.findViewById(R.id.menu_button);
        menuButton.setTag(R.id.TAG_PLAYLIST_MEMBER_INFO, info);
        menuButton.setVisibility(actionMode ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.drag_handle).setVisibility(actionMode ? View.GONE : View.VISIBLE);
    }
}
