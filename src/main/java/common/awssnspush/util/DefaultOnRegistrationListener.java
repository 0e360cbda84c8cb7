/*
 * Reports registration results as local broadcasts, so only receivers in this app process get
 * them. push.action.registration carries the GCM token and SNS endpoint;
 * push.action.registrationError carries the exception text.
 */
package common.awssnspush.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import common.awssnspush.OnRegistrationListener;

public class DefaultOnRegistrationListener implements OnRegistrationListener {
    private Context context;

    public DefaultOnRegistrationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onRegistered(String gcmToken, String snsEndpoint) {
        Intent intent = new Intent("push.action.registration");
        intent.putExtra("gcmToken", gcmToken);
        intent.putExtra("snsEndpoint", snsEndpoint);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onRegistrationFailed(Exception ex) {
        Intent intent = new Intent("push.action.registrationError");
        // Only the exception's toString text, its class name plus message, is sent.
        intent.putExtra("error", ex.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
