/*
 * Stand-in for the channel's SDK (its sign-in services can't be had here): signs in at once with a new
 * account id and token, shows the account in a plain dialog, and logs data reports and lifecycle calls.
 */
package com.channel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.Consumer;

public class ChannelSDK {
    private static String sAccount;

    // way: "account", "qq" or "wx"; the account is answered as JSON.
    public static void login(String way, Consumer<String> onLogin) {
        sAccount = way + "_" + UUID.randomUUID().toString().substring(0, 8);
        onLogin.accept("{\"way\":\"" + way + "\",\"account\":\"" + sAccount + "\",\"token\":\"" + UUID.randomUUID() + "\"}");
    }

    public static void logout(Consumer<String> onLogout) {
        onLogout.accept("{\"logout\":\"" + sAccount + "\"}");
        sAccount = null;
    }

    public static void accountCenter(Activity activity, Consumer<String> onLogout) {
        new AlertDialog.Builder(activity).setTitle("Account").setMessage(sAccount == null ? "Not signed in" : sAccount)
                .setPositiveButton("Sign out", (dialog, which) -> logout(onLogout)).show();
    }

    public static void report(String call, Object... args) {
        Log.i("ChannelSDK", call + Arrays.deepToString(args));
    }
}
