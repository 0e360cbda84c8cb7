/*
 * Turns the device's GCM token into an SNS endpoint subscribed to one topic. It keeps the token,
 * endpoint ARN, subscription ARN and topic ARN in a private SharedPreferences file so later calls
 * can reuse them. register always creates a new endpoint and subscription. refreshEndpoint reads
 * the saved endpoint, falls back to register when there is none, and otherwise reconciles it with
 * the current token and topic. Both do their token and AWS calls on the calling thread and post
 * the outcome through the given Handler to DefaultOnRegistrationListener, so the listener runs on
 * the handler's thread.
 */
package common.awssnspush.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import common.awssnspush.OnRegistrationListener;
import common.awssnspush.aws.AwsUtilFactory;
import common.awssnspush.gcm.GcmUtilFactory;

/**
 * Registers this device for push: the GCM token becomes an SNS endpoint, subscribed to the topic.
 * Keeps the token, endpoint ARN and subscription ARN, and reports on the handler's thread.
 */
public class RegistrationUtil {
    /**
     * Name of the preferences file; the KEY_ constants below are its entries, which save always
     * writes together.
     */
    private static final String PREFS = "push__registration";
    private static final String KEY_TOKEN = "gcmToken";
    private static final String KEY_ENDPOINT = "endpointArn";
    private static final String KEY_SUBSCRIPTION = "subscriptionArn";
    private static final String KEY_TOPIC = "topicArn";

    private final Context context;
    private final Handler handler;
    private final String topicArn;
    private final OnRegistrationListener listener;

    /**
     * The listener is fixed to DefaultOnRegistrationListener, so callers choose only the topic and
     * the thread that results are delivered on.
     */
    public RegistrationUtil(Context context, Handler handler, String topicArn) {
        this.context = context;
        this.handler = handler;
        this.topicArn = topicArn;
        this.listener = new DefaultOnRegistrationListener(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A fresh registration: a new endpoint, subscribed to the topic.
     */
    public void register() {
        // An exception from the token fetch, endpoint creation or subscribe goes to reportFailed
        // with nothing saved, because subscribe is evaluated as an argument before save runs.
        try {
            String token = GcmUtilFactory.create(context).getToken();
            AwsSupport aws = AwsUtilFactory.createAwsUtil(context);
            String endpointArn = aws.createEndpoint(token, null);
            save(token, endpointArn, aws.subscribe(topicArn, endpointArn));
            reportRegistered(token, endpointArn);
        } catch (Exception e) {
            reportFailed(e);
        }
    }

    /**
     * Registers when nothing is saved; otherwise brings the saved endpoint up to date and moves the
     * subscription when the topic or the endpoint changed.
     */
    public void refreshEndpoint() {
        SharedPreferences prefs = prefs();
        String savedEndpointArn = prefs.getString(KEY_ENDPOINT, null);
        // With no saved endpoint there is nothing to refresh, so a full registration runs instead.
        if (savedEndpointArn == null) {
            register();
            return;
        }
        try {
            String token = GcmUtilFactory.create(context).getToken();
            AwsSupport aws = AwsUtilFactory.createAwsUtil(context);
            // The ARN returned here is compared with the saved one below, and a difference is what
            // moves the subscription to the new endpoint.
            String endpointArn = aws.getOrCreateEndpoint(savedEndpointArn, token, null);
            String subscriptionArn = prefs.getString(KEY_SUBSCRIPTION, null);
            // Resubscribes when the endpoint changed or when this instance's topic differs from
            // the saved topic. For example, with saved topic T1 and constructor topic T2, the old
            // subscription is removed and the same endpoint is subscribed to T2.
            if (!TextUtils.equals(endpointArn, savedEndpointArn)
                    || !TextUtils.equals(topicArn, prefs.getString(KEY_TOPIC, null))) {
                // A saved endpoint with no saved subscription ARN skips the unsubscribe and only
                // subscribes.
                if (subscriptionArn != null) {
                    aws.unsubscribe(subscriptionArn);
                }
                subscriptionArn = aws.subscribe(topicArn, endpointArn);
            }
            // Saved even when nothing changed, so a new token and the current topic are recorded.
            save(token, endpointArn, subscriptionArn);
            reportRegistered(token, endpointArn);
        } catch (Exception e) {
            reportFailed(e);
        }
    }

    /**
     * All four entries go into one edit; apply writes to disk asynchronously, while reads through
     * the same preferences see the new values at once.
     */
    private void save(String token, String endpointArn, String subscriptionArn) {
        prefs().edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_ENDPOINT, endpointArn)
                .putString(KEY_SUBSCRIPTION, subscriptionArn)
                .putString(KEY_TOPIC, topicArn)
                .apply();
    }

    /**
     * Posted rather than called, so the listener always runs later on the handler's looper, never
     * inside this call.
     */
    private void reportRegistered(final String token, final String endpointArn) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegistered(token, endpointArn);
            }
        });
    }

    private void reportFailed(final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegistrationFailed(e);
            }
        });
    }
}
