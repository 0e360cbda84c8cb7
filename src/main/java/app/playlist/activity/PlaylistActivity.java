/*
 * Shows the list of playlists and handles Up navigation for it and for PlaylistVideoActivity. The
 * launching activity's simple class name travels in EXTRA_FROM_ACTIVITY. newIntentToShowPlaylists
 * puts it on the intent, onCreate copies it into the PlaylistFragment's arguments, and
 * navigateUpToCallerActivity looks it up in ActivityRegistry to choose the Up target. The fragment
 * delegates send playback requests to VideoPlayActivity.
 */
package app.playlist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.Window;

import app.R;
import app.playlist.fragment.PlaylistFragment;
import app.playlist.fragment.PlaylistVideoFragment;

import com.core.base.BaseActivity;
import com.core.base.ClassMapper;
import com.core.base.MainActivity;
import com.media.core.registry.ActivityRegistry;

public class PlaylistActivity extends BaseActivity implements PlaylistFragment.DelegateProvider,
        PlaylistVideoFragment.DelegateProvider, BaseActivity.ToolbarHost {

    public static final String EXTRA_FROM_ACTIVITY = "EXTRA_FROM_ACTIVITY";

    public static Intent newIntentToShowPlaylists(Activity from) {
        Intent intent = new Intent();
        // The activity started is whatever ClassMapper.map returns for PlaylistActivity.
        intent.setClass(from, ClassMapper.map(PlaylistActivity.class));
        // Stores only the simple name, so Up navigation later depends on the registry resolving
        // that short name.
        intent.putExtra(EXTRA_FROM_ACTIVITY, from.getClass().getSimpleName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and setContentView, which is why
        // these calls come first; the progress spinner starts hidden.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminateVisibility(false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.playlist__activity_playlist);

        setActionBar(R.id.toolbar_ab);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        // Null when the activity was not started through newIntentToShowPlaylists.
        bundle.putString(EXTRA_FROM_ACTIVITY, getIntent().getStringExtra(EXTRA_FROM_ACTIVITY));
        fragment.setArguments(bundle);

        // Runs on every onCreate, recreation included, and replace swaps out whatever the
        // container holds, so only this new fragment remains.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }

    /**
     * Reads EXTRA_FROM_ACTIVITY from the given activity's own intent, so it works for any caller
     * that carries that extra. It falls back to MainActivity when the intent or the extra is
     * missing, or when the registry returns null for the name.
     */
    public static void navigateUpToCallerActivity(Activity indirectCaller) {
        Intent startingIntent = indirectCaller.getIntent();
        Class callerActivityClass = null;
        if (startingIntent != null) {
            String fromActivityName = startingIntent.getStringExtra(EXTRA_FROM_ACTIVITY);
            if (fromActivityName != null) {
                callerActivityClass = ActivityRegistry.getInstance().getClassByName(fromActivityName);
            }
        }
        if (callerActivityClass == null) {
            callerActivityClass = MainActivity.class;
        }

        Intent upIntent = new Intent(indirectCaller, ClassMapper.map(callerActivityClass));
        // With CLEAR_TOP, an existing instance of the target comes to the front and the activities
        // above it finish, instead of a new copy being stacked.
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NavUtils.navigateUpTo(indirectCaller, upIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                navigateUpToCallerActivity(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts playback at video position 0.
     */
    private PlaylistFragment.Delegate playlistFragmentDelegate = new PlaylistFragment.Delegate() {

        @Override
        public void launchMoviePlayerWithPlaylist(long playlistId) {
            VideoPlayActivity.startWithPlaylist(PlaylistActivity.this, playlistId, 0);
        }
    };

    @Override
    public PlaylistFragment.Delegate getPlaylistFragmentDelegate() {
        return playlistFragmentDelegate;
    }

    /**
     * Starts the player directly at the chosen position, with no dialog ad first.
     */
    private PlaylistVideoFragment.Delegate playlistVideoFragmentDelegate = new PlaylistVideoFragment.Delegate() {

        @Override
        public void launchMoviePlayerWithPlaylist(long playlistId, int videoPosition) {
            VideoPlayActivity.startWithPlaylist(PlaylistActivity.this, playlistId, videoPosition);
        }
    };

    @Override
    public PlaylistVideoFragment.Delegate getPlaylistVideoFragmentDelegate() {
        return playlistVideoFragmentDelegate;
    }

}
