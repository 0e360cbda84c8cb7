/*
 * Stand-in for the PullNotification module: the notice server that the app pulls notices from is not rebuilt. It does nothing.
 */
package com.core.base.modules;

import android.content.Context;

public class PullNotification {
    public static void init(Context context) {
    }
}
