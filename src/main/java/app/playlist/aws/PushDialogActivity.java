/*
 * Activity that asks its delegate to show a dialog on creation, passing the saved state along.
 * When the dialog reports through the listener interface that it has finished, it tells the
 * delegate.
 */
package app.playlist.aws;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import common.awssnspush.delegate.PushDialogDelegate;
import common.awssnspush.fragment.AlertDialogFragment;

public class PushDialogActivity extends AppCompatActivity implements AlertDialogFragment.OnDialogFinishedListener {
	private PushDialogDelegate mDelegate = new PushDialogDelegate(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDelegate.showDialog(savedInstanceState);
	}

	@Override
	public void onDialogFinished() {
		mDelegate.onDialogFinished();
	}
}
