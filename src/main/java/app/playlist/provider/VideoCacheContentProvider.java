/*
 * Serves the video cache from one SQLite database with three tables: videos, playlists, and
 * playlist_members, which links the two with a play order. Every request passes its uri through
 * match to get a code. The code picks the table from TABLES, and for a uri that ends in an id,
 * withId and withIdArg narrow the selection to that row. Playlist and member queries use
 * projection maps that add derived or joined columns. Each write notifies all three base uris, and
 * each delete also sweeps out orphaned members.
 */
package app.playlist.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The video cache: imported videos, playlists and their members, on SQLite.
 */
public class VideoCacheContentProvider extends ContentProvider {

    /**
     * Paths under the provider's authority, to be passed to getContentUri; an id appended to any
     * of them names one row.
     */
    public static final class Contract {
        public static final class Videos {
            public static final String CONTENT_URI = "videos";
        }

        public static final class Playlists {
            public static final String CONTENT_URI = "playlists";

            public static final class Members {
                public static final String CONTENT_URI = "playlists/members";
            }
        }
    }

    private static final int VIDEOS = 1;
    private static final int VIDEO = 2;
    private static final int PLAYLISTS = 3;
    private static final int PLAYLIST = 4;
    private static final int MEMBERS = 5;
    private static final int MEMBER = 6;

    /**
     * Indexed by the uri codes, which start at 1, so slot 0 is unused; VIDEOS and VIDEO both name
     * videos, and so on.
     */
    private static final String[] TABLES = {null, "videos", "videos", "playlists", "playlists",
            "playlist_members", "playlist_members"};

    /**
     * Once a projection map is set, SQLiteQueryBuilder rejects projection columns missing from the
     * map, and a null projection selects every mapped column.
     */
    private static final Map<String, String> PLAYLIST_COLUMNS = new HashMap<>();
    private static final Map<String, String> MEMBER_COLUMNS = new HashMap<>();

    static {
        PLAYLIST_COLUMNS.put("_id", "_id");
        PLAYLIST_COLUMNS.put("name", "name");
        // A playlist's thumbnail is its first member's video thumbnail by play order, or NULL for
        // a playlist with no members.
        PLAYLIST_COLUMNS.put("thumbnail_url", "(SELECT videos.thumbnail_url FROM playlist_members"
                + " JOIN videos ON videos._id = playlist_members.video_cache_id"
                + " WHERE playlist_members.playlist_id = playlists._id"
                + " ORDER BY playlist_members.play_order LIMIT 1) AS thumbnail_url");
        // Both joined tables have an _id, so the member's own is named outright; a member row's
        // _id is the playlist_members id, not the video's.
        MEMBER_COLUMNS.put("_id", "playlist_members._id AS _id");
        for (String column : new String[]{"playlist_id", "video_cache_id", "play_order", "title", "uri", "thumbnail_url"}) {
            MEMBER_COLUMNS.put(column, column);
        }
    }

    private UriMatcher matcher;
    private SQLiteOpenHelper helper;

    public static Uri getContentUri(Context context, String path) {
        return Uri.parse("content://" + context.getPackageName() + ".videocache/" + path);
    }

    @Override
    public boolean onCreate() {
        String authority = getContext().getPackageName() + ".videocache";
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, Contract.Videos.CONTENT_URI, VIDEOS);
        matcher.addURI(authority, Contract.Videos.CONTENT_URI + "/#", VIDEO);
        matcher.addURI(authority, Contract.Playlists.CONTENT_URI, PLAYLISTS);
        matcher.addURI(authority, Contract.Playlists.Members.CONTENT_URI, MEMBERS);
        matcher.addURI(authority, Contract.Playlists.Members.CONTENT_URI + "/#", MEMBER);
        matcher.addURI(authority, Contract.Playlists.CONTENT_URI + "/#", PLAYLIST);
        helper = new SQLiteOpenHelper(getContext(), "videocache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, uri TEXT, thumbnail_url TEXT)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER NOT NULL, video_cache_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Turns an unregistered uri into an IllegalArgumentException, so NO_MATCH never reaches TABLES
     * as an index.
     */
    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return code;
    }

    /**
     * Adds "_id = the uri's id" to the selection of a uri that names one row.
     */
    private static String withId(int code, String table, String selection) {
        // The id clause is qualified because member queries join videos, where a bare _id would be
        // ambiguous. For example, videos/7 with selection "title = ?" gives "videos._id = ? AND
        // (title = ?)".
        if (code == VIDEO || code == PLAYLIST || code == MEMBER) {
            String idClause = table + "._id = ?";
            return selection == null ? idClause : idClause + " AND (" + selection + ")";
        }
        return selection;
    }

    /**
     * The uri's id, first, for a uri that names one row, then the selection's arguments.
     */
    private static String[] withIdArg(int code, Uri uri, String[] selectionArgs) {
        // The id fills the first placeholder, which withId puts first: for videos/7 and args ["x"]
        // the result is ["7", "x"].
        if (code == VIDEO || code == PLAYLIST || code == MEMBER) {
            String[] idArg = {String.valueOf(ContentUris.parseId(uri))};
            return selectionArgs == null ? idArg : DatabaseUtils.appendSelectionArgs(idArg, selectionArgs);
        }
        return selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        if (code == PLAYLISTS || code == PLAYLIST) {
            builder.setTables("playlists");
            builder.setProjectionMap(PLAYLIST_COLUMNS);
        } else if (code == MEMBERS || code == MEMBER) {
            // Each member row carries its video's title, uri and thumbnail_url through this join.
            builder.setTables("playlist_members JOIN videos ON videos._id = playlist_members.video_cache_id");
            builder.setProjectionMap(MEMBER_COLUMNS);
        } else {
            builder.setTables("videos");
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection,
                withId(code, TABLES[code], selection), withIdArg(code, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow makes a failed insert throw instead of returning -1. The returned uri is
        // the request uri with the new id appended, which PlaylistUtil.create parses back.
        long id = helper.getWritableDatabase().insertOrThrow(TABLES[match(uri)], null, values);
        notifyChanged();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The count is taken before the orphan sweep, so it covers only rows of the uri's own
        // table.
        int count = db.delete(TABLES[code], withId(code, TABLES[code], selection), withIdArg(code, uri, selectionArgs));
        // members of a deleted playlist or video go with it
        db.execSQL("DELETE FROM playlist_members WHERE playlist_id NOT IN (SELECT _id FROM playlists)"
                + " OR video_cache_id NOT IN (SELECT _id FROM videos)");
        notifyChanged();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        // Only the uri's own table changes; a renamed video still shows in member rows because
        // they read the title through the join.
        int count = helper.getWritableDatabase().update(TABLES[code], values,
                withId(code, TABLES[code], selection), withIdArg(code, uri, selectionArgs));
        notifyChanged();
        return count;
    }

    /**
     * All three paths are notified after any write, because a change to one table can alter rows
     * read from another. A deleted video takes its members with it, and a removed member can
     * change a playlist's thumbnail_url.
     */
    private void notifyChanged() {
        for (String path : new String[]{Contract.Videos.CONTENT_URI, Contract.Playlists.CONTENT_URI,
                Contract.Playlists.Members.CONTENT_URI}) {
            getContext().getContentResolver().notifyChange(getContentUri(getContext(), path), null);
        }
    }
}
