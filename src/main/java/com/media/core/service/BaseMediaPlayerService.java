/*
 * Plays one playlist's videos in play order from a start index. Each start command reloads the
 * uris and titles, then calls play. play releases any current player and stops the service once
 * the index is past the last video; otherwise it prepares a new MediaPlayer asynchronously, which
 * starts and shows the title's notification when prepared. On completion, play moves to the next
 * index. A bound client's surface is kept and applied to each new player.
 */
package com.media.core.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceHolder;

import app.playlist.provider.VideoCacheContentProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a playlist's videos in play order from a position, one after another, with the player
 * notification showing the video that plays. Started with the playlist id and position; bound to
 * show the video on a surface.
 */
public abstract class BaseMediaPlayerService extends Service implements MediaPlayer.OnCompletionListener {
    public static final String EXTRA_PLAYLIST_ID = "playlistId";
    public static final String EXTRA_POSITION = "position";

    private final IBinder binder = new LocalBinder();
    private final List<String> uris = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Null before the first video and after release.
     */
    private MediaPlayer player;
    private SurfaceHolder display;
    private int position;

    public class LocalBinder extends Binder {
        public BaseMediaPlayerService getService() {
            return BaseMediaPlayerService.this;
        }
    }

    protected abstract PlayerNotification.Manager getNotificationManager();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing playlist id becomes 0, and a missing position becomes 0, the first video.
        load(intent.getLongExtra(EXTRA_PLAYLIST_ID, 0));
        play(intent.getIntExtra(EXTRA_POSITION, 0));
        // Not sticky: if the process is killed, the system doesn't restart the service.
        return START_NOT_STICKY;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    private void load(long playlistId) {
        uris.clear();
        titles.clear();
        Cursor cursor = getContentResolver().query(VideoCacheContentProvider.getContentUri(this,
                VideoCacheContentProvider.Contract.Playlists.Members.CONTENT_URI), new String[]{"uri", "title"},
                "playlist_id = ?", new String[]{String.valueOf(playlistId)}, "play_order");
        try {
            while (cursor.moveToNext()) {
                uris.add(cursor.getString(0));
                titles.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Plays the video at index; past the last one, playback stops. A video that can't be read is
     * skipped.
     */
    private void play(final int index) {
        // Releasing first means neither a new start command nor the next video leaves the old
        // player running.
        release();
        position = index;
        if (index >= uris.size()) {
            getNotificationManager().cancel(this);
            stopSelf();
            return;
        }
        player = new MediaPlayer();
        player.setDisplay(display);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                getNotificationManager().show(BaseMediaPlayerService.this, titles.get(index));
            }
        });
        try {
            player.setDataSource(this, Uri.parse(uris.get(index)));
            player.prepareAsync();
        } catch (IOException e) {
            // On IOException the next index is tried, and the failed player is released at the
            // start of that call. With three videos where the second can't be read, play(1) goes
            // straight to play(2).
            play(index + 1);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        play(position + 1);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        getNotificationManager().cancel(this);
        super.onDestroy();
    }
}
