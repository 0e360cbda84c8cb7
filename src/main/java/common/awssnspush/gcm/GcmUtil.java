/*
 * Wraps GCM for this library. getToken fetches an instance ID token for the sender id.
 * scheduleOneOff defers a message by scheduling a persisted one-off task on the configured task
 * service. The message bundle and its sender travel in the task extras, and getFrom and toExtras
 * unpack them when the task runs.
 */
package common.awssnspush.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.iid.InstanceID;

import common.awssnspush.PushNotification;
import common.awssnspush.util.GcmSupport;

import java.io.IOException;
import java.util.Locale;

public class GcmUtil implements GcmSupport {
    private Context context;
    private String senderId;

    public GcmUtil(Context context, String senderId) {
        this.context = context;
        this.senderId = senderId;
    }

    @Override
    public String getToken() throws IOException {
        return InstanceID.getInstance(context).getToken(getSenderId(),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                null);
    }

    public String getSenderId() {
        return senderId;
    }

    public void scheduleOneOff(String from, Bundle data, long displayTime) {
        // Counts the seconds from now until displayTime, floored at 0 for times already past. For
        // example, 90,500 ms ahead truncates to 90, giving an execution window of 90 to 100
        // seconds.
        long intervalStart = Math.max(0, (displayTime - System.currentTimeMillis()) / 1000);
        long intervalEnd = intervalStart + 10;
        Class gcmMessageService =
                PushNotification.getConfig().taskService;
        // The task is persisted so it survives a reboot; it accepts any network state and does not
        // need charging.
        OneoffTask task = new OneoffTask.Builder()
                .setService(gcmMessageService)
                .setTag(buildTag(from, data, displayTime))
                .setExecutionWindow(intervalStart, intervalEnd)
                .setRequiredNetwork(Task.NETWORK_STATE_ANY)
                .setRequiresCharging(false)
                .setPersisted(true)
                .setExtras(buildExtras(from, data))
                .build();
        GcmNetworkManager.getInstance(context).schedule(task);
    }

    private String buildTag(String from, Bundle data, long displayTime) {
        // The sender and the payload go into the tag, so that messages for the same time don't
        // take each other's place.
        int hash = String.valueOf(from).hashCode();
        // Summing the entry hashes makes the tag independent of key order; overflow simply wraps.
        for (String key : data.keySet()) {
            hash += (key + "=" + data.get(key)).hashCode();
        }
        // For example, displayTime 1000 with hash 255 gives oneoff|1000|000000ff; a negative hash
        // also prints as eight hex digits.
        return String.format(Locale.ENGLISH, "oneoff|%s|%08x", displayTime, hash);
    }

    private Bundle buildExtras(String from, Bundle data) {
        // Copies data, so the caller's bundle does not gain the push__from key.
        Bundle result = new Bundle(data);
        result.putString("push__from", from);
        return result;
    }

    public static String getFrom(Bundle data) {
        return data.getString("push__from");
    }

    public static Bundle toExtras(Bundle data) {
        // Returns the same bundle, so the push__from entry stays among the extras passed on.
        return data;
    }
}
