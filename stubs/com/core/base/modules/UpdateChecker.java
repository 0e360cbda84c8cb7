/*
 * Stand-in for the UpdateChecker module: the app-store server that tells of app updates is not rebuilt. It does nothing.
 */
package com.core.base.modules;

import android.content.Context;

public class UpdateChecker {
    public static void init(Context context) {
    }
}
