/*
 * Looks up resource ids by name at runtime, so code can reach resources in the host application's
 * package without compile-time R constants. init stores the Resources and package name that every
 * getter relies on.
 */
package com.brareno.ui.internal;

import android.content.Context;
import android.content.res.Resources;

/**
 * Get real application's resources. (res-layout, res-string, etc)
 */
public class ResourceUtil {
    /**
     * The package searched by every lookup, taken from the context passed to init.
     */
    private static String defaultPackage;
    /**
     * Null until init runs, so calling any getter first throws NullPointerException.
     */
    private static Resources resources;

    /**
     * Each getter returns 0 when no resource with that name and type exists, which is how
     * Resources.getIdentifier reports not found.
     */
    public static int get_menu(String name) {
        return resources.getIdentifier(name, "menu", defaultPackage);
    }

    
    public static int get_anim(String name) {
        return resources.getIdentifier(name, "anim", defaultPackage);
    }

    public static int get_color(String name) {
        return resources.getIdentifier(name, "color", defaultPackage);
    }

    public static int get_drawable(String name) {
        return resources.getIdentifier(name, "drawable", defaultPackage);
    }

    public static int get_dimen(String name) {
        return resources.getIdentifier(name, "dimen", defaultPackage);
    }

    public static int get_layout(String name) {
        return resources.getIdentifier(name, "layout", defaultPackage);
    }

    public static int get_plurals(String name) {
        return resources.getIdentifier(name, "plurals", defaultPackage);
    }

    public static int get_id(String name) {
        return resources.getIdentifier(name, "id", defaultPackage);
    }

    public static int get_string(String name) {
        return resources.getIdentifier(name, "string", defaultPackage);
    }

    public static int get_style(String name) {
        return resources.getIdentifier(name, "style", defaultPackage);
    }

    public static int get_array(String name) {
        return resources.getIdentifier(name, "array", defaultPackage);
    }

    /**
     * Must be called before any getter. A later call replaces both values, so the last context
     * passed is the one used.
     */
    public static void init(Context context) {
        resources = context.getResources();
        defaultPackage = context.getPackageName();
    }

    public static Resources getResource() {
        return resources;
    }
    
}
