/*
 * Stores String values in one private preferences file, share_data. Both methods cast the value
 * and the default to String, so passing any other type throws ClassCastException.
 */
package com.elvilio.air.utils;

import android.content.Context;

/**
 * The app's saved values (all Strings: card_id, ck, id, name, file)
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        // apply writes to disk in the background, but get sees the new value at once.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, (String) object).apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, (String) defaultObject);
    }
}
