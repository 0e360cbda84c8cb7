/*
 * Stand-in for InMobi's SDK entry point (an ad SDK, not rebuilt): there is no ad network to set up,
 * so init does nothing.
 */
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    public static void init(Context context, String accountId) {
    }
}
