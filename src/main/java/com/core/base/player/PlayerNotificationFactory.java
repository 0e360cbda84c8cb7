/*
 * Supplies a PlayerNotification.Manager that posts the ongoing player notification and removes it.
 * Both use the fixed PlayerNotification.NOTIFICATION_ID, so a later show replaces the earlier
 * notification and cancel removes whichever one is showing.
 */
package com.core.base.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.R;

import com.media.core.service.PlayerNotification;

public class PlayerNotificationFactory {
    private static final String CHANNEL_ID = "player";

    /**
     * A manager that posts the player notification, titled with the video, and cancels it.
     */
    public static PlayerNotification.Manager create() {
        return new PlayerNotification.Manager() {
            @Override
            public void show(Context context, CharSequence title) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From API 26 on, a notification needs a channel to be shown. Creating a channel
                // that already exists with this id changes nothing, so doing it on every show is
                // harmless.
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getString(R.string.player__channel), NotificationManager.IMPORTANCE_LOW));
                }
                manager.notify(PlayerNotification.NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(title)
                        .setContentText(context.getString(R.string.player__playing))
                        .setOngoing(true)
                        .build());
            }

            @Override
            public void cancel(Context context) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(PlayerNotification.NOTIFICATION_ID);
            }
        };
    }
}
