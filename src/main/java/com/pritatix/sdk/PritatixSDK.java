/*
 * The SDK's entry point: initSDK shows the privacy prompt when the player has not agreed yet or the policy
 * changed since, then reports success; the other calls hand on to the channel's SDK.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.channel.sdk.ChannelSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

/**
 * One shared instance serves the instance calls; static initSDK stores its activity there.
 */
public class PritatixSDK {
    private static final PritatixSDK INSTANCE = new PritatixSDK();
    /**
     * Set only by initSDK and given to the channel by accountCenter, so initSDK must run first.
     */
    private Activity mActivity;

    public static PritatixSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Fetching hashes needs the network, which Android forbids on the UI thread, so the check runs
     * on a new thread and posts back. initCallback gets true at once when no prompt is needed,
     * else when the dialog calls its bottom-click listener.
     */
    public static void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallback) {
        INSTANCE.mActivity = activity;
        new Thread(() -> {
            Boolean isUpdateTips = promptNeeded(activity);
            activity.runOnUiThread(() -> {
                if (isUpdateTips == null) {
                    initCallback.call(true);
                    return;
                }
                // Any orientation other than portrait, such as undefined, gives the landscape
                // layout.
                boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                new PrivacyPolicyIndexDialog(activity, portrait ? "portrait" : "landscape", isUpdateTips)
                        .setOnClickBottomListener(() -> initCallback.call(true))
                        .show();
            });
        }).start();
    }

    // false: never agreed (first prompt); true: the privacy or license document changed (update prompt);
    // null: no prompt, as agreed and unchanged or the documents can't be fetched.
    private static Boolean promptNeeded(Context ctx) {
        // A missing privacy hash returns before any request is made.
        String privacyMd5 = SharedPreferencesUtil.get(ctx, "policy_privacy_md5");
        if (privacyMd5 == null) {
            return false;
        }
        try {
            // The || skips the license fetch when privacy already differs. A missing stored
            // license hash makes equals false, so it counts as changed.
            boolean changed = !privacyMd5.equals(servedMd5(ctx, 1))
                    || !servedMd5(ctx, 3).equals(SharedPreferencesUtil.get(ctx, "policy_license_md5"));
            return changed ? Boolean.TRUE : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each call is a fresh GET of one document, from the game and channel_type settings and the
     * type code.
     */
    private static String servedMd5(Context ctx, int type) throws Exception {
        return MD5Util.getMd5(new UrlChangeHtmlContentUtil(ctx, PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME),
                PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE), type).getHtml());
    }

    /**
     * Sign-in calls differ only in the way string; the channel's answer goes unchanged to
     * loginCallBack.
     */
    public void login(IPritaTixCallback callback) {
        ChannelSDK.login("account", callback::loginCallBack);
    }

    public void qqLogin(IPritaTixCallback callback) {
        ChannelSDK.login("qq", callback::loginCallBack);
    }

    public void wxLogin(IPritaTixCallback callback) {
        ChannelSDK.login("wx", callback::loginCallBack);
    }

    public void logout(IPritaTixCallback callback) {
        ChannelSDK.logout(callback::loginOutCallBack);
    }

    /**
     * Account-center sign-outs reach the same loginOutCallBack as logout.
     */
    public void accountCenter(IPritaTixCallback callback) {
        ChannelSDK.accountCenter(mActivity, callback::loginOutCallBack);
    }

    /**
     * Lifecycle and event calls go to the channel's report with their name first and their
     * arguments after.
     */
    public void eventReport(String eventName, String param1, String param2) {
        ChannelSDK.report("eventReport", eventName, param1, param2);
    }

    public void onStart() {
        ChannelSDK.report("onStart");
    }

    public void onResume() {
        ChannelSDK.report("onResume");
    }

    public void onPause() {
        ChannelSDK.report("onPause");
    }

    public void onStop() {
        ChannelSDK.report("onStop");
    }

    public void onDestroy() {
        ChannelSDK.report("onDestroy");
    }

    public void onRestart() {
        ChannelSDK.report("onRestart");
    }

    public void onNewIntent(Intent intent) {
        ChannelSDK.report("onNewIntent", intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelSDK.report("onActivityResult", requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ChannelSDK.report("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }
}
