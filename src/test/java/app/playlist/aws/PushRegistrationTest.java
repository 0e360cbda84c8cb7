/*
 * Checks push registration with AWS SNS: the push config read from resources, the registration
 * started by the first MainActivity or by an install referrer, token refresh, topic choice by
 * language, and the error broadcast. runRegistration runs GcmRegistrationIntentService and idles
 * the main looper until the receiver registered in setUp captures a registration or error
 * broadcast, since that broadcast may arrive later. Results are read from the push__registration
 * shared preferences and, through AwsUtil, from the endpoint attributes held on the SNS side. The
 * ja qualifier makes the Japanese topic the expected subscription.
 */
package app.playlist.aws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.core.base.MainActivity;

import common.awssnspush.Config;
import common.awssnspush.PushNotification;
import common.awssnspush.aws.AwsUtil;
import common.awssnspush.aws.AwsUtilFactory;
import common.awssnspush.delegate.GcmRegistrationIntentServiceDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;

import standin.AwsStandIn;

/**
 * ConscryptMode OFF keeps Robolectric from installing Conscrypt as the security provider for these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@org.robolectric.annotation.Config(qualifiers = "ja")
public class PushRegistrationTest {
    /**
     * Common prefix of the ARNs compared below; topic ARNs append a topic name, and subscription
     * ARNs add a colon after the topic.
     */
    private static final String HEAD = "arn:aws:sns:ap-northeast-1:123456789012:";

    private Application app;
    /**
     * The last registration or error broadcast seen; runRegistration clears it before each run.
     */
    private Intent lastBroadcast;

    @Before
    public void setUp() throws Exception {
        // Started at the beginning of every test, before the application is read or any AwsUtil is
        // built.
        AwsStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // One receiver on the local broadcast manager catches both actions; the anonymous
        // IntentFilter subclass adds the error action in its initializer.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lastBroadcast = intent;
            }
        }, new IntentFilter("push.action.registration") {{ addAction("push.action.registrationError"); }});
    }

    /** Runs the registration service, as the system would, and waits for its broadcast. */
    private Intent runRegistration(Intent intent) {
        lastBroadcast = null;
        Robolectric.buildService(GcmRegistrationIntentService.class, intent).create().startCommand(0, 1);
        // Gives up after 30 s of uptime and then returns null; Thread.yield lets other threads
        // move between idles.
        long end = SystemClock.uptimeMillis() + 30000;
        while (lastBroadcast == null && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return lastBroadcast;
    }

    private SharedPreferences saved() {
        return app.getSharedPreferences("push__registration", Context.MODE_PRIVATE);
    }

    /**
     * Reads the Token attribute the SNS endpoint now holds, to compare with the GCM token stored
     * locally.
     */
    private String serverToken(AwsUtil aws, String endpointArn) {
        return aws.getClient().getEndpointAttributes(new GetEndpointAttributesRequest()
                .withEndpointArn(endpointArn)).getAttributes().get("Token");
    }

    @Test
    public void appStartBuildsThePushConfigFromResources() {
        // The config is filled from resources by the time the application exists; topics and
        // userTags are in the same order, en then ja.
        Config config = PushNotification.getConfig();
        assertEquals("987654321098", config.senderId);
        assertEquals(HEAD + "app/GCM/mpvideo", config.platformApplicationArn);
        assertEquals("ap-northeast-1:12345678-1234-1234-1234-123456789abc", config.identityPoolId);
        assertArrayEquals(new String[]{HEAD + "mpvideo-en", HEAD + "mpvideo-ja"}, config.topics);
        assertArrayEquals(new String[]{"en", "ja"}, config.userTags);
        assertEquals(PushDialogActivity.class, config.notificationActivity);
        assertEquals(GcmRegistrationIntentService.class, config.registrationService);
        assertEquals(GcmMessageTaskService.class, config.taskService);
    }

    @Test
    public void firstActivityRegistersWithTheLanguageTopic() {
        // Setting up MainActivity starts the registration service; its intent is then run by hand.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), started.getComponent().getClassName());

        Intent broadcast = runRegistration(started);
        assertEquals("push.action.registration", broadcast.getAction());
        String endpointArn = broadcast.getStringExtra("snsEndpoint");
        assertEquals(endpointArn, saved().getString("endpointArn", null));
        assertEquals(broadcast.getStringExtra("gcmToken"), saved().getString("gcmToken", null));
        // Under ja the subscription is to the ja topic, so its ARN starts with that topic's ARN
        // and a colon.
        assertTrue(saved().getString("subscriptionArn", "").startsWith(HEAD + "mpvideo-ja:"));
        assertEquals(broadcast.getStringExtra("gcmToken"), serverToken(AwsUtilFactory.createAwsUtil(app), endpointArn));
    }

    @Test
    public void withoutARegistrationServiceNoRegistrationStarts() {
        // With registrationService cleared, neither the activity nor the instance ID listener may
        // start any service.
        PushNotification.getConfig().registrationService = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(GcmInstanceIdListenerService.class).create().startCommand(0, 1);
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void installReferrerStartsAFreshRegistration() {
        new InstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER"));
        Intent started = shadowOf(app).getNextStartedService();
        // The referrer starts the service with no action, yet it still registers and subscribes.
        assertEquals(null, started.getAction());
        assertEquals("push.action.registration", runRegistration(started).getAction());
        assertTrue(saved().getString("subscriptionArn", "").startsWith(HEAD + "mpvideo-ja:"));
    }

    @Test
    public void refreshUpdatesTheTokenOrReplacesAnUnknownEndpoint() {
        Intent refresh = GcmRegistrationIntentServiceDelegate.createRefreshIntent(app);
        String token = runRegistration(refresh).getStringExtra("gcmToken");
        String endpointArn = saved().getString("endpointArn", null);
        String subscriptionArn = saved().getString("subscriptionArn", null);
        AwsUtil aws = AwsUtilFactory.createAwsUtil(app);

        // With an old token stored on the server, a refresh writes the current token back and
        // keeps both the endpoint and the subscription.
        aws.updateEndpointAttributes(endpointArn, Collections.singletonMap("Token", "an-older-token"));
        runRegistration(refresh);
        assertEquals(token, serverToken(aws, endpointArn));
        assertEquals(endpointArn, saved().getString("endpointArn", null));
        assertEquals(subscriptionArn, saved().getString("subscriptionArn", null));

        // Once the endpoint is deleted on the server, a refresh makes a new endpoint with the same
        // token and a new subscription to the ja topic.
        aws.getClient().deleteEndpoint(new DeleteEndpointRequest().withEndpointArn(endpointArn));
        String newEndpointArn = runRegistration(refresh).getStringExtra("snsEndpoint");
        assertNotEquals(endpointArn, newEndpointArn);
        assertEquals(token, serverToken(aws, newEndpointArn));
        assertNotEquals(subscriptionArn, saved().getString("subscriptionArn", null));
        assertTrue(saved().getString("subscriptionArn", "").startsWith(HEAD + "mpvideo-ja:"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "fr")
    public void aLanguageWithoutATopicTakesTheFirst() {
        // fr is not among the user tags, so the first topic, the en one, is chosen.
        assertEquals(HEAD + "mpvideo-en", new GcmRegistrationIntentServiceDelegate(app).getLocalizedValue());
    }

    @Test
    public void aFailedRegistrationBroadcastsTheError() {
        // An empty sender id makes registration fail: the error action is broadcast and no
        // endpoint is saved.
        PushNotification.getConfig().senderId = "";
        Intent broadcast = runRegistration(GcmRegistrationIntentServiceDelegate.createRefreshIntent(app));
        assertEquals("push.action.registrationError", broadcast.getAction());
        assertEquals(null, saved().getString("endpointArn", null));
    }
}
