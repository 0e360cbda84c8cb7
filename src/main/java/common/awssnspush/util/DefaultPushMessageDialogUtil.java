/*
 * Turns a push payload into a dialog activity launch by reading its fields and handing them to
 * PushDialogDelegate.createDialogIntent.
 */
package common.awssnspush.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import common.awssnspush.delegate.PushDialogDelegate;

public class DefaultPushMessageDialogUtil extends DefaultPushMessageUtilBase {
    public DefaultPushMessageDialogUtil(Context context) {
        super(context);
    }

    public void showDialog(Bundle data) {
        String message = data.getString("body");
        CharSequence title = getTitle(data);
        String messageId = data.getString("message_id");
        // Payload values arrive as strings, so only the exact text true enables the Block button;
        // a missing or different value gives Cancel.
        String showBlockButton = data.getString("show_block_button");
        Intent onClickIntent = createClickIntent(data);
        Intent dialogIntent = PushDialogDelegate.createDialogIntent(context, title.toString(), message, messageId, "true"
                .equals(showBlockButton), onClickIntent);
        context.startActivity(dialogIntent);
    }
}
