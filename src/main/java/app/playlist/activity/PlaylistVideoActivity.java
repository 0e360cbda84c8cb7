/*
 * Shows the videos of one playlist; its id and name arrive as the intent extras set by
 * newIntentToViewPlaylist. The name becomes the toolbar title and the id goes to a
 * PlaylistVideoFragment. When the fragment asks for playback, a dialog ad is shown and
 * VideoPlayActivity starts from the runnable passed to it. Up navigation uses PlaylistActivity's
 * caller lookup on this activity's own intent.
 */
package app.playlist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import app.R;
import app.playlist.fragment.PlaylistVideoFragment;

import com.core.base.BaseActivity;
import com.core.base.ClassMapper;

public class PlaylistVideoActivity extends BaseActivity implements PlaylistVideoFragment.DelegateProvider,
        BaseActivity.ToolbarHost {

    @SuppressWarnings("unused")
    private static final String TAG = PlaylistVideoActivity.class.getSimpleName();

    public static final String EXTRA_PLAYLIST_ID = "playlistId";
    public static final String EXTRA_PLAYLIST_NAME = "playlistName";

    public static Intent newIntentToViewPlaylist(Activity from, long playlistId,
                                                 String playlistName) {
        // Sets no EXTRA_FROM_ACTIVITY, so Up from an activity opened by this intent alone goes to
        // MainActivity.
        Intent intent = new Intent(from, ClassMapper.map(PlaylistVideoActivity.class));
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        intent.putExtra(EXTRA_PLAYLIST_NAME, playlistName);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate and setContentView, as window features require.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminateVisibility(false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.playlist__activity_playlist_video);

        setActionBar(R.id.toolbar_ab);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent startingIntent = getIntent();
        // A missing id reads as 0, and a missing name gives a null title.
        long playlistId = startingIntent.getLongExtra(EXTRA_PLAYLIST_ID, 0);
        String playlistName = startingIntent.getStringExtra(EXTRA_PLAYLIST_NAME);

        getSupportActionBar().setTitle(playlistName);

        PlaylistVideoFragment fragment = PlaylistVideoFragment.newInstance(playlistId);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commit();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, ahead of any showDialogAd call made by the delegate.
        prepareDialogAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                PlaylistActivity.navigateUpToCallerActivity(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private PlaylistVideoFragment.Delegate playlistVideoFragmentDelegate = new PlaylistVideoFragment.Delegate() {

        @Override
        public void launchMoviePlayerWithPlaylist(final long playlistId, final int videoPosition) {
            // The player starts only when showDialogAd runs this runnable; the parameters are
            // final so the runnable can capture them.
            showDialogAd(new Runnable() {
                @Override
                public void run() {
                    VideoPlayActivity.startWithPlaylist(PlaylistVideoActivity.this, playlistId, videoPosition);
                }
            });
        }
    };

    @Override
    public PlaylistVideoFragment.Delegate getPlaylistVideoFragmentDelegate() {
        return playlistVideoFragmentDelegate;
    }
}
