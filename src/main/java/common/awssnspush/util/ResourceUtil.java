package common.awssnspush.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks resources up by name.
 */
public class ResourceUtil {

    /**
     * The app's string of that name.
     */
    public static String getString(Context context, String name) {
        Resources resources = context.getResources();
        return resources.getString(resources.getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * The id of the framework's resource of that type and name, or 0.
     */
    public static int getIdentifier(String type, String name) {
        return Resources.getSystem().getIdentifier(name, type, "android");
    }
}
