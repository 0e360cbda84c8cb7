/*
 * Hands incoming messages to a delegate built with this service. The delegate's message handler is
 * created after the superclass onCreate and released before the superclass onDestroy, so it exists
 * for the whole life of the service.
 */
package app.playlist.aws;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import common.awssnspush.delegate.GcmMessageListenerServiceDelegate;

public class GcmMessageListenerService extends GcmListenerService {
	private GcmMessageListenerServiceDelegate mDelegate = new GcmMessageListenerServiceDelegate(this);

    @Override
    public void onCreate() {
        super.onCreate();
        mDelegate.createMessageHandler();
    }

    @Override
    public void onDestroy() {
    	mDelegate.release();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        mDelegate.onMessageReceived(from, data);
    }
}
