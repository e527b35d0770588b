/*
 * Shows a full-screen, non-cancelable privacy-policy prompt and records the user's choice. The
 * prompt's HTML is loaded on a background thread when the dialog's view is created. The
 * constructor builds the dialog, and its view callback runs initView, which starts the load, then
 * initEvent, which wires the two buttons. The loader fills the MD5 fields that reportPolicyLog
 * reads, so accepting stores those hashes in shared preferences and sends them in a JSON report.
 * The context must be an Activity, because the loader, show and the decline prompt all cast it to
 * one.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyPolicyIndexDialog {
    private TextView mTvHtmlView;
    private Context mCtx;
    /**
     * These hash fields are filled by the loader thread and read by reportPolicyLog; any field the
     * loader does not reach before an exception keeps the "" set in the constructor.
     */
    private String mTipsMd5;
    private String mChannelNo;
    private String game;
    private String mUpdateTipsMd5;
    private String mPrivacyTipsMd5;
    private String mLicenseTipsMd5;
    private String mAnnexTipsMd5;
    private Button btn_positive;
    private Button btn_negative;
    /**
     * Set true when the background load ends, whether it succeeded or threw; show() reads it to
     * decide whether a loading indicator is still needed, and accepting is ignored until then.
     */
    private volatile boolean mIsLoaded;

    public PrivacyPolicyIndexDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * May stay null; the accept handler checks for null before calling it.
     */
    public OnClickBottomListener onClickBottomListener;

    public interface OnClickBottomListener {
        /**
         * 点击确定按钮事件
         */
        void onPositiveClick();
    }

    private SystemBaseDialog mDialog;
    private boolean isUpdateTips;

    /**
     * landscapePortrait is put in front of "_privacy_policy_tip_dialog" to pick the layout, and
     * isUpdateTips decides which prompt document is fetched and which hash is reported.
     */
    public PrivacyPolicyIndexDialog(Context ctx, String landscapePortrait, boolean isUpdateTips) {
        this.mCtx = ctx;

        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        this.isUpdateTips=isUpdateTips;

        // Starting every hash at "" means the report never carries a null hash when loading fails
        // partway.
        mTipsMd5 = "";
        mUpdateTipsMd5 = "";
        mPrivacyTipsMd5 = "";
        mLicenseTipsMd5 = "";
        mAnnexTipsMd5 = "";
        mDialog = new SystemBaseDialog.Builder(ctx)
                .setContentView(landscapePortrait + "_privacy_policy_tip_dialog", false)
                .setCanceled(false)
                .setNeedPaddingTop(true)
                .setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
                    @Override
                    public void setViewAction(View view, int dialogStyle) {
                        // initView must run first, because initEvent attaches listeners to the
                        // buttons that initView looks up.
                        initView(view, dialogStyle);
                        initEvent();
                    }
                })
                .build();

    }

    private void initView(View rootView, int dialogStyle) {
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mTvHtmlView = rootView.findViewById(ResUtil.getResId(mCtx, "id", "tv_html"));
        mTvHtmlView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTvHtmlView.setMovementMethod(LinkMovementMethod.getInstance());


        btn_positive = rootView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_btn_positive));
        btn_negative = rootView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_btn_negative));
        // The network fetches run off the UI thread; the text update and the dismissal of the
        // progress indicator are posted back through runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    // 提示弹窗内容（更新提示或首次提示）
                    int type;
                    // Update prompts fetch document type 5 and hash it into mUpdateTipsMd5, while
                    // first-time prompts fetch type 4 into mTipsMd5, so only one of those two
                    // fields is filled for each dialog.
                    if(isUpdateTips){
                        type = 5;
                    }else {
                        type = 4;
                    }
                    final String htmlContent = new UrlChangeHtmlContentUtil(mCtx, game, mChannelNo, type).getHtml();
                    if(type==4){
                        mTipsMd5=MD5Util.getMd5(htmlContent);
                    }
                    if(type==5){
                        mUpdateTipsMd5=MD5Util.getMd5(htmlContent);
                    }
                    ((Activity) mCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new TextViewShowHtmlUtil(mCtx, mTvHtmlView).showProtocolTip(htmlContent);
                        }
                    });

                    // The type 1 and type 3 documents are fetched only to be hashed, and the type
                    // 1 HTML is also scanned for the annex link.
                    final String privacyContent = new UrlChangeHtmlContentUtil(mCtx, game, mChannelNo, 1).getHtml();
                    final String licenseContent = new UrlChangeHtmlContentUtil(mCtx, game, mChannelNo, 3).getHtml();
                    // 附件
                    String annexContent = getAnnexContent(privacyContent);


                    mPrivacyTipsMd5=MD5Util.getMd5(privacyContent);
                    mLicenseTipsMd5=MD5Util.getMd5(licenseContent);
                    mAnnexTipsMd5=MD5Util.getMd5(annexContent);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ((Activity)mCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                    mIsLoaded = true;
                }
            }
        }).start();



    }

    // 额外附件的内容
    private String getAnnexContent(String privacyContent){
        // The default is a single space, so when no annex link is found or the fetch throws, the
        // hash is taken of " ".
        String annexContent=" ";
        try {
            // Only the first match is used. For example, privacy HTML containing <a
            // href="doc/annex.html"> gives group(1) = "doc/annex.html", which is then fetched with
            // getForPolicy.
            Pattern annexPattern = Pattern.compile("<a href=\"(.*?annex.html)");
            Matcher annexMatcher = annexPattern.matcher(privacyContent);
            if (annexMatcher.find()) {
                annexContent = HttpUtils.getForPolicy(annexMatcher.group(1), "");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return annexContent;
    }

    private void initEvent() {
        //同意协议
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLoaded) {
                    return;
                }
                // The report uses action type 0 and runs before the dialog is dismissed and the
                // listener is told.
                reportPolicyLog(0);

                mDialog.dismiss();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        //不同意 二次弹窗
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining opens a non-cancelable confirmation. Its negative button closes both
                // dialogs, finishes the activity and ends the process with System.exit(0); its
                // positive button closes only the confirmation and leaves the policy dialog open.
                final CustomAlertDialog builder = new CustomAlertDialog((Activity) mCtx);
                builder.setTitle(ResUtil.getString(mCtx, "lt_remind_text"));
                builder.setCancelable(false);
                builder.setMessage(ResUtil.getString(mCtx, "lt_cancel_privacy_policy_msg"));
                builder.setNegativeButton(ResUtil.getString(mCtx, "lt_privacy_policy_negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.dismiss();
                        builder.dismiss();
                        ((Activity) mCtx).finish();
                        System.exit(0);
                    }
                });
                builder.setPositiveButton(ResUtil.getString(mCtx, "lt_privacy_policy_positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                    }
                });
                builder.create().show();

            }
        });
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
            // Stretches the dialog window to fill the screen in both directions.
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // If the loader thread has not finished yet, a cancelable wait indicator is shown; the
            // loader's finally block dismisses it.
            if(!mIsLoaded){
                ProgressUtil.showTipSupportCancelable((Activity)mCtx, ResUtil.getString(mCtx, "lt_wait_page_load_msg"), true);
            }
        }
    }

    // 上报策略，日志上报
    private void reportPolicyLog(int action_type) {
        // Both branches report four items and save four hashes before anything is sent. Codes 0, 2
        // and 5 carry the privacy, license and annex hashes; update prompts add code 4 with
        // mUpdateTipsMd5 under policy_update_tips_md5, and first-time prompts add code 3 with
        // mTipsMd5 under policy_tips_md5.
        List<PolicyReportTypeItemBean> type_list = new ArrayList<>();
        try {
            if(isUpdateTips){
                type_list.add(new PolicyReportTypeItemBean(0, mPrivacyTipsMd5));
                type_list.add(new PolicyReportTypeItemBean(2, mLicenseTipsMd5));
                type_list.add(new PolicyReportTypeItemBean(4, mUpdateTipsMd5));
                type_list.add(new PolicyReportTypeItemBean(5, mAnnexTipsMd5));
                SharedPreferencesUtil.put(mCtx, "policy_privacy_md5", mPrivacyTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_license_md5", mLicenseTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_update_tips_md5", mUpdateTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_privacy_annex_md5", mAnnexTipsMd5);

            }else {
                type_list.add(new PolicyReportTypeItemBean(0, mPrivacyTipsMd5));
                type_list.add(new PolicyReportTypeItemBean(2, mLicenseTipsMd5));
                type_list.add(new PolicyReportTypeItemBean(3, mTipsMd5));
                type_list.add(new PolicyReportTypeItemBean(5, mAnnexTipsMd5));
                SharedPreferencesUtil.put(mCtx, "policy_privacy_md5", mPrivacyTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_license_md5", mLicenseTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_tips_md5", mTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_privacy_annex_md5", mAnnexTipsMd5);
            }


            // The endpoint is the base URL constant with "/api/policy/report" appended. The
            // parameters, built with null as the fifth argument plus the type list, are serialized
            // to JSON by Gson.
            String policy_report_url = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
            Map policyReportParams = PolicyReportUtil.getPolicyReportParams(mCtx, game, mChannelNo, action_type, null, type_list);
            final String json = new Gson().toJson(policyReportParams);

            PolicyReportUtil.getInstance().report(mCtx, policy_report_url, json, new Callable<String>() {
                @Override
                public void call(String arg) {
                    // Blank replies are ignored. A reply containing "fail" hands the same JSON to
                    // setFailDatas so it is kept, and every non-blank reply is logged.
                    if (PreCheck.isAnyBlank(arg)) {
                        return;
                    }
                    if (arg.contains("fail")) {
                        BaseUtil.logErrorMsg("com.pritatix.sdk", "tips call: ==============推送失败，保存数据============== ");
                        PolicyReportUtil.getInstance().setFailDatas(mCtx, json);
                    }
                    BaseUtil.logErrorMsg("com.pritatix.sdk", "tips call: ============================ " + arg);
                }
            });


        } catch (Exception e) {
            // Errors are only printed, so the accept handler still goes on to dismiss the dialog
            // and notify the listener.
            e.printStackTrace();
        }
    }

}
