/*
 * Stand-in for Google Play services' GCM (not served from a public registry): the result
 * code the app checks.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
