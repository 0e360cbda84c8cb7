/*
 * Registers for push messages once, using the first activity created after init. init adds a
 * lifecycle callback to the Application. The callback's first onActivityCreated unregisters it, so
 * later activities don't register again, and then passes that activity to
 * PushNotification.registerGcm. The other callbacks exist only to satisfy the interface.
 */
package com.core.base.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import common.awssnspush.PushNotification;

/**
 * Push module: registers for push messages with the first activity created, once the app has set
 * the push config.
 */
public class Push {

    public static void init(Context context) {
        final Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Unregistering before the call means each init call gives at most one
                // registration attempt, even if registerGcm throws.
                application.unregisterActivityLifecycleCallbacks(this);
                PushNotification.registerGcm(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
