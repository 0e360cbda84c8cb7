/*
 * Broadcast receiver that passes each received context and intent straight to a delegate and does
 * nothing else itself.
 */
package app.playlist.aws;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.awssnspush.delegate.InstallReceiverDelegate;

public class InstallReceiver extends BroadcastReceiver {
	private InstallReceiverDelegate mDelegate = new InstallReceiverDelegate();

	@Override
    public void onReceive(Context context, Intent intent) {
        mDelegate.onReceive(context, intent);
    }
}
