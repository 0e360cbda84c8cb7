package com.core.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import app.R;

import com.media.core.registry.ActivityRegistry;

/**
 * Base of the app's activities: registers each activity class, sets up the toolbar and presents
 * fragments.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Marks an activity whose layout holds its own toolbar as the action bar.
     */
    public interface ToolbarHost {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.getInstance().register(getClass());
    }

    protected void setActionBar(int toolbarId) {
        setSupportActionBar((Toolbar) findViewById(toolbarId));
    }

    protected void presentFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * The dialog ad is an ad service, which is not rebuilt: there is nothing to prepare.
     */
    protected void prepareDialogAd() {
    }

    /**
     * Stand-in for the dialog ad: shows no ad and runs what follows it at once.
     */
    protected void showDialogAd(Runnable afterAd) {
        afterAd.run();
    }
}
