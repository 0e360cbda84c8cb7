/*
 * Drives push registration inside an intent service. startRegistration builds a RegistrationUtil
 * bound to the main looper and to the topic chosen for the device language. Each handled intent
 * then either refreshes the endpoint or registers, and createRefreshIntent builds the intent that
 * selects the refresh path. startRegistration must run before onHandleIntent, because
 * registrationUtil is null until then.
 */
package common.awssnspush.delegate;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import common.awssnspush.PushNotification;
import common.awssnspush.util.RegistrationUtil;

public class GcmRegistrationIntentServiceDelegate {
    private static final String TAG = GcmRegistrationIntentServiceDelegate.class.getSimpleName();
    private Context context;
    private RegistrationUtil registrationUtil;

    public GcmRegistrationIntentServiceDelegate(Context context) {
        this.context = context;
    }

    public void startRegistration() {
        registrationUtil = new RegistrationUtil(context,
                new Handler(Looper.getMainLooper()), getLocalizedValue());
    }

    /**
     * Returns null when no registration service class is configured; the action string must match
     * the one onHandleIntent tests.
     */
    public static Intent createRefreshIntent(Context context) {
        Class<?> cls = PushNotification.getConfig().registrationService;
        Intent result = null;
        if (cls != null) {
            result = new Intent(context, cls);
            result.setAction("action.refresh");
        }
        return result;
    }

    public void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        // TAG is a static final string, so every instance of this delegate locks the same object
        // and register and refresh calls never overlap.
        synchronized (TAG) {
            if ("action.refresh".equals(action)) {
                registrationUtil.refreshEndpoint();
            } else {
                registrationUtil.register();
            }
        }
    }

    /**
     * Picks the topic whose entry at the same index in userTags equals the device language. For
     * example, topics {a, b} with userTags {en, ja} on a Japanese device give b. With no match it
     * falls back to the first topic, or to null if there are no topics. userTags needs at least as
     * many entries as topics.
     */
    public String getLocalizedValue() {
        Resources resources = context.getResources();
        String[] values = PushNotification.getConfig().topics;
        String[] locales = PushNotification.getConfig().userTags;
        String language = resources.getConfiguration().locale.getLanguage();
        for (int i = 0; i < values.length; i++) {
            if (TextUtils.equals(locales[i], language)) {
                return values[i];
            }
        }
        return values.length > 0 ? values[0] : null;
    }
}
