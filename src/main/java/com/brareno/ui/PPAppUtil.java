package com.brareno.ui;

import android.content.Context;

/**
 * Values the game puts in its resources (google-services, facebook ...).
 */
public final class PPAppUtil {

    private PPAppUtil() {
    }

    /**
     * @return the string resource of that name, null when the app has none
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
