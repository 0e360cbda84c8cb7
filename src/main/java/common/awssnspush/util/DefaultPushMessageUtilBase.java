package common.awssnspush.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * What the ways of showing a push message share: the title and the intent a tap starts.
 */
public class DefaultPushMessageUtilBase {
    protected final Context context;

    public DefaultPushMessageUtilBase(Context context) {
        this.context = context;
    }

    /**
     * The message's title, else the app's label.
     */
    protected CharSequence getTitle(Bundle data) {
        String title = data.getString("title");
        return TextUtils.isEmpty(title)
                ? context.getApplicationInfo().loadLabel(context.getPackageManager())
                : title;
    }

    /**
     * The app's launch intent.
     */
    protected Intent createClickIntent(Bundle data) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
