package com.pritatix.sdk.bean;

// One document of the policy report: its type code and the MD5 of its text.
public class PolicyReportTypeItemBean {
    private int type;
    private String md5;

    public PolicyReportTypeItemBean(int type, String md5) {
        this.type = type;
        this.md5 = md5;
    }
}
