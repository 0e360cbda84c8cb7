package common.awssnspush.util;

import android.content.Context;
import android.os.Bundle;

import common.awssnspush.gcm.GcmUtilFactory;

/**
 * Hands each push message to the default handling; a message that it ignores goes to the extra
 * listener, when there is one.
 */
public class ReceivedMessageHandler {
    private final DefaultPushMessageUtil messageUtil;
    private final ExtraListenerHolder.ExtraListener extraListener;

    public ReceivedMessageHandler(Context context, ExtraListenerHolder.ExtraListener extraListener) {
        this.messageUtil = new DefaultPushMessageUtil(context, GcmUtilFactory.create(context));
        this.extraListener = extraListener;
    }

    public void handleReceivedMessage(String from, Bundle data) {
        if (!messageUtil.handleMessage(from, data) && extraListener != null) {
            extraListener.onMessageReceived(from, data);
        }
    }
}
