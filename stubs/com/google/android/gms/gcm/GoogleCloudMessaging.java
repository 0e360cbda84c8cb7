/*
 * Stand-in for Google Play services' GCM (not served from a public registry): the token scope.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
