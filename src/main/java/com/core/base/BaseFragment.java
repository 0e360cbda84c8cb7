/*
 * Gives subclasses the host's support action bar and action mode. Each helper casts getActivity()
 * to AppCompatActivity, so the fragment must be attached to one. setActionBarTitle also needs the
 * host to have set an action bar.
 */
package com.core.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;

/**
 * Base of the app's fragments, with access to the host's action bar.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract String getTrackerScreenName();

    protected AppCompatActivity getActionBarActivity() {
        return (AppCompatActivity) getActivity();
    }

    protected ActionBar getActionBar() {
        return getActionBarActivity().getSupportActionBar();
    }

    protected void setActionBarTitle(int resId) {
        getActionBar().setTitle(resId);
    }

    protected ActionMode startActionMode(ActionMode.Callback callback) {
        return getActionBarActivity().startSupportActionMode(callback);
    }
}
