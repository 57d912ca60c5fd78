package com.lormetro.third.ninephotos.util;

import android.content.Context;

/**
 * Looks up the photo screens' texts by resource name. init(Context) is called by the screen
 * that opens them.
 */
public class Res {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getString(String name) {
        int id = sContext.getResources().getIdentifier(name, "string", sContext.getPackageName());
        return id == 0 ? name : sContext.getString(id);
    }
}
