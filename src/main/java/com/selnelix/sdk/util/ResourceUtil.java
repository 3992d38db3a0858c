/*
 * Looks up string resources by name in the app's own package and fetches them by id.
 */
package com.selnelix.sdk.util;

import android.content.Context;

public class ResourceUtil {
    public static int getStringId(Context context, String name) {
        // getIdentifier returns 0 when no string resource has that name.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }
}
