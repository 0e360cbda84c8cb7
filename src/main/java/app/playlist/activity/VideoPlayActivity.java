/*
 * Plays a playlist's video on a full-screen surface that a bound player service draws on.
 * startWithPlaylist passes the playlist id and position as extras, and onCreate forwards them to
 * the service, starts it once and binds to it. The connection then hands the service the surface
 * holder. onDestroy takes the holder back, unbinds, and stops the service only when the activity
 * is finishing.
 */
package app.playlist.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceView;

import com.core.base.BaseActivity;
import com.core.base.ClassMapper;
import com.media.core.service.BaseMediaPlayerService;

/**
 * Shows the video the player service plays.
 */
public class VideoPlayActivity extends BaseActivity {

    private SurfaceView surfaceView;
    private BaseMediaPlayerService playerService;

    public static void startWithPlaylist(Activity activity, long playlistId, int position) {
        activity.startActivity(new Intent(activity, VideoPlayActivity.class)
                .putExtra(BaseMediaPlayerService.EXTRA_PLAYLIST_ID, playlistId)
                .putExtra(BaseMediaPlayerService.EXTRA_POSITION, position));
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerService = ((BaseMediaPlayerService.LocalBinder) service).getService();
            // surfaceView is set in onCreate before bindService is called, so it exists when the
            // connection arrives.
            playerService.setDisplay(surfaceView.getHolder());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);

        // Copies the launch intent with its extras, but aims it at the class mapped to
        // BaseMediaPlayerService.
        Intent service = new Intent(getIntent()).setClass(this, ClassMapper.map(BaseMediaPlayerService.class));
        // Only on a fresh start; a recreated activity just binds again to the running service.
        if (savedInstanceState == null) {
            startService(service);
        }
        bindService(service, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (playerService != null) {
            playerService.setDisplay(null);
        }
        unbindService(connection);
        if (isFinishing()) {
            stopService(new Intent(this, ClassMapper.map(BaseMediaPlayerService.class)));
        }
        super.onDestroy();
    }
}
