/*
 * getPolicyReportParams gathers one report's fields, report POSTs a JSON string on its own thread,
 * and setFailDatas appends such a string to shared preferences.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.callback.Callable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyReportUtil {
    /**
     * Read from pritatix.properties when the class loads; UrlChangeHtmlContentUtil appends its
     * path to it.
     */
    public static final String POLICY_REPORT_URL_XIEYI = PropertiesUtil.getPropertiesValue(PropertiesUtil.POLICY_URL);
    private static final PolicyReportUtil INSTANCE = new PolicyReportUtil();

    public static PolicyReportUtil getInstance() {
        return INSTANCE;
    }

    public static Map<String, Object> getPolicyReportParams(Context ctx, String game, String channelNo, int actionType,
                                                            String uid, List<PolicyReportTypeItemBean> typeList) {
        Map<String, Object> params = new HashMap<>();
        params.put("game", game);
        params.put("channel_no", channelNo);
        params.put("package", ctx.getPackageName());
        params.put("action_type", actionType);
        params.put("uid", uid);
        // Integer division drops the milliseconds: 12345 ms gives 12.
        params.put("time", System.currentTimeMillis() / 1000);
        params.put("type_list", typeList);
        return params;
    }

    // POSTs the report off the UI thread and hands the reply, or "fail" when it can't be sent, to the callback.
    public void report(Context ctx, String url, String json, Callable<String> callback) {
        new Thread(() -> {
            String reply;
            try {
                reply = HttpUtils.postJson(url, json);
            } catch (Exception e) {
                // Any exception, including a non-200 answer, becomes this text followed by the
                // exception's own description.
                reply = "fail: " + e;
            }
            // The callback runs on this worker thread, not the UI thread.
            callback.call(reply);
        }).start();
    }

    // Keeps each failed report, one a line, for a later send.
    public synchronized void setFailDatas(Context ctx, String json) {
        // Synchronized so two appends can't read the same old text and lose one; with "A" kept,
        // adding "B" stores "A\nB".
        String kept = SharedPreferencesUtil.get(ctx, "policy_fail_datas");
        SharedPreferencesUtil.put(ctx, "policy_fail_datas", kept == null ? json : kept + "\n" + json);
    }
}
