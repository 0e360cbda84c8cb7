/*
 * Intent service that hands every queued intent to a delegate. Registration is started once in
 * onCreate, before any onHandleIntent call, and the worker thread is named after this class.
 */
package app.playlist.aws;

import android.app.IntentService;
import android.content.Intent;

import common.awssnspush.delegate.GcmRegistrationIntentServiceDelegate;

public class GcmRegistrationIntentService extends IntentService {
	private GcmRegistrationIntentServiceDelegate mDelegate = new GcmRegistrationIntentServiceDelegate(this);

    public GcmRegistrationIntentService() {
        super(GcmRegistrationIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDelegate.startRegistration();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
    	mDelegate.onHandleIntent(intent);
    }
}
