/*
 * Finds resources by name in the app's package; getIdentifier gives 0 when none matches.
 */
package com.pritatix.sdk.util;

import android.content.Context;

public class ResUtil {
    public static int getResId(Context ctx, String type, String name) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static String getString(Context ctx, String name) {
        return ctx.getString(getResId(ctx, "string", name));
    }
}
