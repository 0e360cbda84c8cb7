/*
 * Runs scheduled tasks through a delegate built with this service. The delegate's message handler
 * is created on creation and released before teardown, and onRunTask returns whatever result code
 * the delegate gives.
 */
package app.playlist.aws;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import common.awssnspush.delegate.GcmMessageTaskServiceDelegate;

public class GcmMessageTaskService extends GcmTaskService {
	private GcmMessageTaskServiceDelegate mDelegate = new GcmMessageTaskServiceDelegate(this);

    @Override
    public void onCreate() {
        super.onCreate();
        mDelegate.createMessageHandler();
    }

    @Override
    public void onDestroy() {
    	mDelegate.release();
        super.onDestroy();
    }

	@Override
	public int onRunTask(TaskParams taskParams) {
		return mDelegate.onRunTask(taskParams);
	}
}
