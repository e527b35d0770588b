package com.pritatix.sdk.util;

import android.content.Context;

import java.io.IOException;

// Fetches one policy document (1 privacy, 3 license, 4 first-time tips, 5 update tips) from the policy server.
public class UrlChangeHtmlContentUtil {
    private final String mParams;

    public UrlChangeHtmlContentUtil(Context ctx, String game, String channelNo, int type) {
        mParams = "game=" + game + "&channel=" + channelNo + "&type=" + type;
    }

    public String getHtml() throws IOException {
        return HttpUtils.getForPolicy(PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/html", mParams);
    }
}
