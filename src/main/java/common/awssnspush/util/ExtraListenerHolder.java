package common.awssnspush.util;

import android.os.Bundle;

/**
 * Holds the optional listener for push messages that the default handling ignores.
 */
public class ExtraListenerHolder {
    private static final ExtraListenerHolder INSTANCE = new ExtraListenerHolder();

    public interface ExtraListener {
        void onMessageReceived(String from, Bundle data);
    }

    /** Null unless the app sets one. */
    public ExtraListener extraListener;

    public static ExtraListenerHolder getInstance() {
        return INSTANCE;
    }
}
