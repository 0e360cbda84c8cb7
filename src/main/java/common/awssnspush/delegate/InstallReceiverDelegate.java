package common.awssnspush.delegate;

import android.content.Context;
import android.content.Intent;

import common.awssnspush.PushNotification;

/**
 * On the install-referrer broadcast of a new install, starts a fresh push registration.
 */
public class InstallReceiverDelegate {
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    public void onReceive(Context context, Intent intent) {
        Class<?> cls = PushNotification.getConfig().registrationService;
        if (ACTION_INSTALL_REFERRER.equals(intent.getAction()) && cls != null) {
            context.startService(new Intent(context, cls));
        }
    }
}
