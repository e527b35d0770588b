/*
 * Strings in the app-private "pritatix_sdk" preferences: get gives null for an absent key, and put
 * saves with apply, which writes to disk in the background.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("pritatix_sdk", Context.MODE_PRIVATE);
    }

    public static void put(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static String get(Context ctx, String key) {
        return prefs(ctx).getString(key, null);
    }
}
