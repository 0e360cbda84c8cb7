/*
 * Checks how GcmMessageListenerService handles a push message by its display_type extra: "1" posts
 * a notification, "2" opens PushDialogActivity with an alert dialog, and "4" starts MainActivity.
 * For "16" and for a missing type, nothing is posted or started, and the message without a type
 * reaches the listener in ExtraListenerHolder. receive builds the message intent and runs the
 * service's start command directly, and the tests then read the shadowed notification manager and
 * the started activities. A displayTime in the future defers the message to GcmMessageTaskService,
 * which the last test starts itself once the looper clock has passed that time.
 */
package app.playlist.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.core.base.MainActivity;

import common.awssnspush.util.ExtraListenerHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** GCM delivers a message to the app's listener service. */
    private void receive(String displayType, String displayTime) {
        // The from extra is the sender; title and body become the notification's title and text.
        Intent intent = new Intent(app, GcmMessageListenerService.class)
                .putExtra("from", "987654321098")
                .putExtra("title", "Hello")
                .putExtra("body", "New videos");
        // A null argument leaves the extra out, which is how a message with no display type or no
        // time is sent.
        if (displayType != null) {
            intent.putExtra("display_type", displayType);
        }
        if (displayTime != null) {
            intent.putExtra("displayTime", displayTime);
        }
        // create and startCommand run synchronously, so any notification or activity start can be
        // checked right after this returns.
        Robolectric.buildService(GcmMessageListenerService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void assertNotified() {
        // Exactly one notification must exist, carrying the message's title and body.
        assertEquals(1, notifications().size());
        Bundle extras = notifications().get(0).extras;
        assertEquals("Hello", extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New videos", extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void displayType1PostsTheNotification() {
        receive("1", null);
        assertNotified();
    }

    @Test
    public void displayType2ShowsTheDialog() {
        receive("2", null);
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PushDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        // Each button gets a fresh activity built from the same intent, so both the positive and
        // the negative button are shown to finish it.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class, dialogIntent).setup().get();
            // Idling lets the activity show its dialog before the latest one is fetched.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Hello", shadowOf(dialog).getTitle().toString());
            assertEquals("New videos", shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void displayType4LaunchesTheApp() {
        receive("4", null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownOrMissingDisplayTypeIsIgnoredAndGoesToTheExtraListener() {
        final List<String> extra = new ArrayList<>();
        // "16" is sent before any listener is installed, so nothing from it is recorded; only the
        // message without a type reaches the list.
        receive("16", null);
        ExtraListenerHolder.getInstance().extraListener = new ExtraListenerHolder.ExtraListener() {
            @Override
            public void onMessageReceived(String from, Bundle data) {
                extra.add(from + " " + data.getString("title"));
            }
        };
        // The finally clears the shared listener so that it cannot carry over into other tests.
        try {
            receive(null, null);
        } finally {
            ExtraListenerHolder.getInstance().extraListener = null;
        }
        assertEquals(0, notifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The listener records the sender and the title, giving one entry for the one message it
        // saw.
        assertEquals(java.util.Arrays.asList("987654321098 Hello"), extra);
    }

    /** The push code reads the clock that the looper advances. */
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "common.awssnspush")
    public void aLaterDisplayTimeSchedulesTheTaskThatShowsTheMessage() {
        // instrumentedPackages makes the push code's System.currentTimeMillis follow ShadowSystem,
        // so its clock and this one both move with the looper; the display time is set two minutes
        // ahead, at minute precision.
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                .format(ShadowSystem.currentTimeMillis() + 2 * 60 * 1000);
        receive("1", later);
        // A future time shows nothing at once and starts no task service yet.
        assertEquals(0, notifications().size());
        assertNull(shadowOf(app).getNextStartedService());

        // Three minutes is past the two-minute offset even after the format drops the seconds, so
        // the task service has been started by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageTaskService.class.getName(), task.getComponent().getClassName());
        // The task service is started with the captured intent and then posts the same
        // notification as display type 1.
        Robolectric.buildService(GcmMessageTaskService.class, task).create().startCommand(0, 1);
        assertNotified();
    }
}
