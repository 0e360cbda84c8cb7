/*
 * Forwards each received push message to a ReceivedMessageHandler built from the stored context
 * and the shared holder's extra listener. createMessageHandler must run before onMessageReceived,
 * and after release it must run again, because release leaves the handler null.
 */
package common.awssnspush.delegate;

import android.content.Context;
import android.os.Bundle;

import common.awssnspush.util.ExtraListenerHolder;
import common.awssnspush.util.ReceivedMessageHandler;

public class GcmMessageListenerServiceDelegate {
    private Context context;
    private ReceivedMessageHandler handler;

    public GcmMessageListenerServiceDelegate(Context context) {
        this.context = context;
    }

    public void createMessageHandler() {
        handler = new ReceivedMessageHandler(context, ExtraListenerHolder.getInstance().extraListener);
    }

    public void release() {
        handler = null;
    }

    public void onMessageReceived(String from, Bundle data) {
        handler.handleReceivedMessage(from, data);
    }
}
