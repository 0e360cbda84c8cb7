/*
 * Checks, under Robolectric, that the video player screen plays a three-video playlist from a
 * chosen position through MediaPlayerService and posts a notification titled after the current
 * video. It also checks that Back stops the service while recreating the activity does not. setUp
 * builds the playlist and registers each video's media with ShadowMediaPlayer, and a create
 * listener collects every MediaPlayer created into players, in order. play does the host's part by
 * hand: it reads the intent the activity is started with, binds the activity to a created service,
 * delivers the start command and idles the main looper.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import app.MediaPlayerService;
import app.playlist.activity.VideoPlayActivity;
import app.playlist.util.PlaylistUtil;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in creation order, so index 0 is the player of the first video
     * played.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Id of the playlist made in setUp, which play hands to startWithPlaylist.
     */
    private long playlist;
    /**
     * Set by play so that a test can destroy the service itself.
     */
    private ServiceController<MediaPlayerService> controller;

    @Before
    public void setUp() {
        playlist = PlaylistUtil.create(app, "Trip");
        String[] titles = {"a", "b", "c"};
        long[] videos = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // Videos are inserted in title order, so position 1 is "b"; each is given a MediaInfo
            // of 1000 ms duration and no preparation delay.
            videos[i] = PlaylistDialogsTest.insertVideo(app, titles[i]);
            // the device's media: what the host's MediaPlayer knows of each video
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file:///videos/" + titles[i] + ".mp4")),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        PlaylistUtil.addVideos(app, playlist, videos);
        // Installed before play, so every player the service creates is recorded.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /** Opens the player screen on the playlist; the host starts and binds the service it asks for. */
    private ActivityController<VideoPlayActivity> play(int position) {
        // A plain FragmentActivity serves as the caller, so the intent from startWithPlaylist can
        // be read back instead of launched.
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoPlayActivity.startWithPlaylist(caller, playlist, position);
        Intent play = shadowOf(caller).getNextStartedActivity();
        // the host's part: the service that the activity binds to
        controller = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                controller.get().onBind(play));
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class, play).create();
        Intent started = shadowOf(app).getNextStartedService();
        // Another service may be started first, so one more started intent is read when the class
        // does not match.
        if (!started.getComponent().getClassName().equals(MediaPlayerService.class.getName())) {
            started = shadowOf(app).getNextStartedService(); // after the push registration's start
        }
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 run the service's start logic; idling afterwards lets posted work
        // run before the test looks at players.
        controller.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void playsFromThePositionToTheEndWithItsNotification() {
        play(1);
        // play(1) yields one player, on b, playing, and a notification titled "b".
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(app, Uri.parse("file:///videos/b.mp4")), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertEquals("b", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Advancing 1000 ms, the duration given to each video, completes b; a second player is
        // created for c and the notification is retitled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(app, Uri.parse("file:///videos/c.mp4")), shadowOf(players.get(1)).getDataSource());
        assertEquals("c", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // c is the last item, so completing it creates no player and the notification is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, players.size());
        assertEquals(0, notifications().size());
    }

    @Test
    public void backStopsThePlayerAndARotationDoesNot() {
        ActivityController<VideoPlayActivity> screen = play(0);
        screen.start().resume().visible();
        // recreate acts as a rotation: no stop of the service is recorded and the first player
        // keeps playing.
        screen.recreate();
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(players.get(0).isPlaying());

        // Back leads the activity to ask for the service to stop, which is recorded as a
        // stopped-service intent.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy(); // the host's part: asked to stop and unbound, the service ends
        // Idling past both durations shows that no further player is made once the service has
        // ended, and its notification is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, players.size());
        assertEquals(0, notifications().size());
    }
}
