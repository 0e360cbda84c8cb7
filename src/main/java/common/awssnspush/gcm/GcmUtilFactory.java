/*
 * Builds a GcmUtil for the sender id in the library configuration.
 */
package common.awssnspush.gcm;

import android.content.Context;

import common.awssnspush.PushNotification;

public class GcmUtilFactory {
    public static GcmUtil create(Context context) {
        return new GcmUtil(context, PushNotification.getConfig().senderId);
    }
}
