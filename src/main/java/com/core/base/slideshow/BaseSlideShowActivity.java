/*
 * Starts the slideshow. On first create it adds the view-less master fragment and commits at once,
 * so the master is attached before its image-list page is shown as the first screen, off the back
 * stack. Later pages come through the navigator the master gets from getDelegate; each replaces
 * the container and goes onto the back stack.
 */
package com.core.base.slideshow;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.R;

import com.app.slideshow.playlist.SlideShowMasterFragment;
import com.core.base.BaseActivity;

/**
 * Hosts the slideshow's pages, which its master fragment joins; the image lists come first.
 */
public class BaseSlideShowActivity extends BaseActivity implements SlideShowMasterFragment.DelegateHost {

    private final SlideShowMasterFragment.FragmentNavigator navigator = new SlideShowMasterFragment.FragmentNavigator() {
        @Override
        public void navigate(Fragment page) {
            presentFragment(page, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_container);
        // After a restore, the fragment manager recreates both fragments itself.
        if (savedInstanceState == null) {
            SlideShowMasterFragment master = SlideShowMasterFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(master, "master").commitNow();
            presentFragment(master.newImageListFragment(), false);
        }
    }

    @Override
    public SlideShowMasterFragment.FragmentNavigator getDelegate(SlideShowMasterFragment master) {
        return navigator;
    }
}
