/*
 * Stand-in for the FeaturesUnlock module: the billing server that unlocks paid features is not rebuilt. It does nothing.
 */
package com.core.base.modules;

import android.content.Context;

public class FeaturesUnlock {
    public static void init(Context context) {
    }
}
