/*
 * PritatixSDK sends login answers to loginCallBack, logout and accountCenter answers to
 * loginOutCallBack.
 */
package com.pritatix.sdk.callback;

public interface IPritaTixCallback {
    void loginCallBack(String value);

    void loginOutCallBack(String value);

    void payCallBack(String value);

    void quitCallBack(String value);
}
