/*
 * Id names as strings, for lookup with getIdentifier instead of generated R fields.
 */
package com.pritatix.sdk.constant;

public class ResId {
    public static class id {
        public static final String lt_btn_positive = "lt_btn_positive";
        public static final String lt_btn_negative = "lt_btn_negative";
    }
}
