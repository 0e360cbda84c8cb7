/*
 * Keeps the process-wide push Config in a static field and starts GCM registration from an
 * Activity. setConfig must run before callers such as AwsUtilFactory use getConfig, which returns
 * null until then. registerGcm starts the registration service only after the Google Play services
 * check passes.
 */
package common.awssnspush;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import common.awssnspush.delegate.GcmRegistrationIntentServiceDelegate;

public class PushNotification {
    private static Config config;

    public static Config getConfig() {
        return config;
    }

    public static void setConfig(Config config) {
        PushNotification.config = config;
    }

    public static void registerGcm(Activity activity) {
        if (checkPlayServices(activity)) {
            // There is no intent when the config names no registration service.
            Intent intent = GcmRegistrationIntentServiceDelegate.createRefreshIntent(activity);
            if (intent != null) {
                activity.startService(intent);
            }
        }
    }

    private static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // When Play services is unavailable, a user-recoverable problem shows the system error
        // dialog with request code 9000, and any other problem finishes the activity; both paths
        // return false, so no registration starts.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
            } else {
                activity.finish();
            }
            return false;
        }
        return true;
    }
}
