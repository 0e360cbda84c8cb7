/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "example.appstudio.mpvideo.permission.C2D_MESSAGE";
    }
}
