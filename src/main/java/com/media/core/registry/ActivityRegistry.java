/*
 * Process-wide map from simple class name to activity class, filled as BaseActivity.onCreate
 * registers each activity; both methods are synchronized. Classes with the same simple name
 * overwrite each other, and an unknown name returns null.
 */
package com.media.core.registry;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers each activity class created, by its simple name.
 */
public class ActivityRegistry {
    private static final ActivityRegistry INSTANCE = new ActivityRegistry();

    private final Map<String, Class<? extends Activity>> classes = new HashMap<>();

    public static ActivityRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Class<? extends Activity> activityClass) {
        classes.put(activityClass.getSimpleName(), activityClass);
    }

    public synchronized Class<? extends Activity> getClassByName(String simpleName) {
        return classes.get(simpleName);
    }
}
