/*
 * Decides how a push message is shown. display_type is a bit set in which 1 posts a notification,
 * 2 opens a dialog and 4 launches the app. An optional displayTime in the future defers the
 * message through a GcmUtil one-off task instead of showing it now. handleMessage returns false
 * only when the display type is missing, unparsable or 16 or more; deferred messages also return
 * true.
 */
package common.awssnspush.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import common.awssnspush.gcm.GcmUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DefaultPushMessageUtil implements DefaultPushMessageConstants {
    private Context context;
    private GcmUtil gcmUtil;
    private DefaultPushMessageNotificationUtil notificationUtil;
    private DefaultPushMessageDialogUtil dialogUtil;
    /**
     * Parses displayTime at minute precision, in the device's default time zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    public DefaultPushMessageUtil(Context context, GcmUtil gcmUtil) {
        this.context = context;
        this.gcmUtil = gcmUtil;
        notificationUtil = new DefaultPushMessageNotificationUtil(context);
        dialogUtil = new DefaultPushMessageDialogUtil(context);
    }

    public boolean handleMessage(String from, Bundle data) {
        boolean result = true;
        int displayType = getDisplayType(data);// Understand a display type.
        if (displayType == -1 || displayType >= 16) {
            // When a display type is unknown, the message is ignored.
            result = false;
        } else {
            long displayTime = getDisplayTime(data);// Understand display time.
            if (displayTime == -1 || System.currentTimeMillis() >= displayTime) {// Display the message immediately since current time is already over the display time.
                 // For example, display_type 5 (1 + 4) posts a notification and launches the app,
                 // while 0 or 8 passes the check but shows nothing.
                 if ((displayType & 1) > 0) {
                     notificationUtil.showNotification(data);
                 }
                 if ((displayType & 2) > 0) {
                     dialogUtil.showDialog(data);
                 }
                 if ((displayType & 4) > 0) {
                     launchApp(data);
                 }                
            } else {
                // Deferred messages are handed to GcmUtil together with their sender, so the task
                // can rebuild them later.
                gcmUtil.scheduleOneOff(from, data, displayTime);
            }
           
        }
        
        return result;
    }

    private void launchApp(Bundle data) {
        PackageManager manager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the app has no launcher activity, and then
        // nothing starts.
        Intent intent = manager.getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * A missing or non-numeric value gives -1; NumberFormatException is a RuntimeException, so it
     * is caught here.
     */
    private int getDisplayType(Bundle data) {
        int result = -1;
        String displayTypeText = data.getString("display_type");
        if (displayTypeText != null) {
            try {
                result = Integer.parseInt(displayTypeText);
            } catch (RuntimeException ignored) {
            }
        }
        
        return result;
    }

    /**
     * A missing or unparsable value gives -1, which handleMessage treats as show now.
     */
    private long getDisplayTime(Bundle data) {
        long result = -1;
        if (data.containsKey("displayTime")) {
             String displayTime = data.getString("displayTime");
             try {
                 result = dateFormat.parse(displayTime).getTime();
             } catch (ParseException e) {
             }
        }
        
        return result;
    }
}
