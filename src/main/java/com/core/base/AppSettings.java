/*
 * Holds settings read once from resources. BaseApplication.onCreate calls init, and getInstance
 * returns null until init has run.
 */
package com.core.base;

import android.content.Context;

import app.R;

/**
 * The app's settings, read from resources at app start.
 */
public class AppSettings {
    private static AppSettings instance;

    private final boolean importEnabled;

    private AppSettings(Context context) {
        importEnabled = context.getResources().getBoolean(R.bool.import_enabled);
    }

    static void init(Context context) {
        instance = new AppSettings(context);
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public boolean isImportEnabled() {
        return importEnabled;
    }
}
