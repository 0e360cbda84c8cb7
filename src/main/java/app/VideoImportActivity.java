/*
 * Hosts a VideoImportFragment in a generic container and acts as its delegate provider. One
 * DefaultVideoImportDelegate is created lazily and the same instance is handed out on every
 * request. A dialog ad is prepared on each start.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.base.BaseActivity;
import com.core.base.videoimport.DefaultVideoImportDelegate;
import com.core.base.videoimport.VideoImportFragment;

public class VideoImportActivity extends BaseActivity implements VideoImportFragment.DelegateProvider {

    private VideoImportFragment.Delegate videoImportFragmentDelegate;

    public static Intent newIntent(Context from) {
        return new Intent(from, VideoImportActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_fragment_container);

        presentFragment(VideoImportFragment.newInstance(), false);
    }

    @Override
    public VideoImportFragment.Delegate getDelegate(final VideoImportFragment fragment) {
        // Created on the first request only, so later calls share this one delegate, whatever
        // fragment they pass.
        if (videoImportFragmentDelegate == null) {
            videoImportFragmentDelegate = new DefaultVideoImportDelegate(this);
        }
        return videoImportFragmentDelegate;
    }

    @Override
    protected void onStart() {
        super.onStart();

        prepareDialogAd();
    }
}
