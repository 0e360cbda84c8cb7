/*
 * Runs a scheduled one-off task by unpacking its extras and passing them to a
 * ReceivedMessageHandler. createMessageHandler must run before onRunTask, and again after release.
 */
package common.awssnspush.delegate;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.TaskParams;

import common.awssnspush.gcm.GcmUtil;
import common.awssnspush.util.ExtraListenerHolder;
import common.awssnspush.util.ReceivedMessageHandler;

public class GcmMessageTaskServiceDelegate {
    private Context context;
    private ReceivedMessageHandler handler;

    public GcmMessageTaskServiceDelegate(Context context) {
        this.context = context;
    }

    public void createMessageHandler() {
        handler = new ReceivedMessageHandler(context, ExtraListenerHolder.getInstance().extraListener);
    }

    public void release() {
        handler = null;
    }

    public int onRunTask(TaskParams params) {
        Bundle data = params.getExtras();
        // The sender comes from the push__from extra that GcmUtil added when it scheduled the
        // task; the bundle itself is passed on unchanged.
        handler.handleReceivedMessage(GcmUtil.getFrom(data), GcmUtil.toExtras(data));
        // 0 is GcmNetworkManager's success result, so the task is not retried.
        return 0;
    }
}
