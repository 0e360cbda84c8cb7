package com.app.slideshow;

/**
 * Base of the slideshow's pages.
 */
public abstract class BaseFragment extends com.core.base.BaseFragment {
}
