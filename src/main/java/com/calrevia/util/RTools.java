/*
 * Resolves layout and view ids at run time from their names through the stored Context's
 * resources; Ini must run before any lookup, since every helper reads that static context.
 */
package com.calrevia.util;

import android.content.Context;

/**
 * Looks up the app's resource ids by name.
 */
public class RTools {
    private static Context context;

    public static void Ini(Context ctx) {
        context = ctx;
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getID(String name) {
        return getIdentifier(name, "id");
    }

    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
