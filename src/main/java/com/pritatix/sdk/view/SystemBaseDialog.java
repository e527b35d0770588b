/*
 * A dialog whose content is a layout resource named at run time. Builder collects the layout name,
 * theme, cancelability, status-bar padding and a listener, and build hands them to the private
 * constructor. The view is inflated in onCreate, on first show, and then given to the listener
 * with the theme id so the caller can act on its views.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.pritatix.sdk.util.ResUtil;

public class SystemBaseDialog extends Dialog {
    public interface IOnCreateViewListener {
        void setViewAction(View view, int dialogStyle);
    }

    private final Builder mBuilder;

    private SystemBaseDialog(Builder builder) {
        super(builder.mCtx, builder.mStyle);
        mBuilder = builder;
        setCancelable(builder.mCanceled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = mBuilder.mCtx;
        // Inflated without a parent, so the root's layout parameters from the file are not
        // applied.
        View view = LayoutInflater.from(getContext()).inflate(ResUtil.getResId(ctx, "layout", mBuilder.mLayoutName), null);
        if (mBuilder.mNeedPaddingTop) {
            // The platform's status_bar_height dimension; a 0 id means it is absent and no padding
            // is added.
            int statusBar = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            view.setPadding(0, statusBar == 0 ? 0 : ctx.getResources().getDimensionPixelSize(statusBar), 0, 0);
        }
        setContentView(view);
        if (mBuilder.mListener != null) {
            // dialogStyle is the theme resource id chosen in setContentView, not a separate code.
            mBuilder.mListener.setViewAction(view, mBuilder.mStyle);
        }
    }

    public static class Builder {
        private final Context mCtx;
        private String mLayoutName;
        private int mStyle;
        /**
         * Dialogs are cancelable unless setCanceled(false) is called.
         */
        private boolean mCanceled = true;
        private boolean mNeedPaddingTop;
        private IOnCreateViewListener mListener;

        public Builder(Context ctx) {
            mCtx = ctx;
        }

        // A full-screen dialog takes the full-screen theme, else a floating one; the theme is the dialogStyle.
        public Builder setContentView(String layoutName, boolean fullScreen) {
            mLayoutName = layoutName;
            mStyle = fullScreen ? android.R.style.Theme_Material_Light_NoActionBar_Fullscreen
                    : android.R.style.Theme_Material_Light_Dialog_NoActionBar;
            return this;
        }

        public Builder setCanceled(boolean canceled) {
            mCanceled = canceled;
            return this;
        }

        public Builder setNeedPaddingTop(boolean needPaddingTop) {
            mNeedPaddingTop = needPaddingTop;
            return this;
        }

        public Builder setOnCreateViewListener(IOnCreateViewListener listener) {
            mListener = listener;
            return this;
        }

        public SystemBaseDialog build() {
            return new SystemBaseDialog(this);
        }
    }
}
