/*
 * Starts the app: onCreate installs a new instance of the subclass's class map, then loads
 * AppSettings, then runs the four module hooks in this order: push, features unlock, update
 * checker, pull notification.
 */
package com.core.base;

import android.app.Application;

/**
 * Base of the app's Application: installs the app's class map and starts the modules.
 */
public abstract class BaseApplication extends Application {

    protected abstract String getLogTag();

    protected abstract Class<? extends BaseClassMap> getClassMapClass();

    protected abstract void initPush();

    protected abstract void initFeaturesUnlock();

    protected abstract void initUpdateChecker();

    protected abstract void initPullNotification();

    public boolean shouldSupportPointSystemV2() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // newInstance needs an accessible no-argument constructor; without one, startup fails
            // with IllegalStateException.
            ClassMapper.install(getClassMapClass().newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        AppSettings.init(this);
        initPush();
        initFeaturesUnlock();
        initUpdateChecker();
        initPullNotification();
    }
}
