/*
 * Renders an HTML string into the held TextView in legacy mode and sets LinkMovementMethod so its
 * links respond to taps.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class TextViewShowHtmlUtil {
    private final TextView mTextView;

    public TextViewShowHtmlUtil(Context ctx, TextView textView) {
        mTextView = textView;
    }

    public void showProtocolTip(String html) {
        mTextView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
