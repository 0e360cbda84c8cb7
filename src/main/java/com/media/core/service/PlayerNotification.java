package com.media.core.service;

import android.content.Context;

/**
 * The notification the player service shows while a video plays.
 */
public class PlayerNotification {
    public static final int NOTIFICATION_ID = 2000;

    public interface Manager {
        void show(Context context, CharSequence title);

        void cancel(Context context);
    }
}
