/*
 * When the instance ID token is refreshed, asks the registration delegate for a refresh intent and
 * starts that service only if an intent comes back.
 */
package app.playlist.aws;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import common.awssnspush.delegate.GcmRegistrationIntentServiceDelegate;

public class GcmInstanceIdListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
    	super.onTokenRefresh();
    	Intent i = GcmRegistrationIntentServiceDelegate.createRefreshIntent(this);
    	if (i != null) {
    		startService(i);
    	}
    }
}
