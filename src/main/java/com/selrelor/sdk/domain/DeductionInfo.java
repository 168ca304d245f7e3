/*
 * Read-only coupon record with string fields; DeductionAdapter shows coupon_money and full_money
 * and treats only av "1" as usable.
 */
package com.selrelor.sdk.domain;

/**
 * 抵扣券
 */
public class DeductionInfo {
    private String id;
    // "1"为当前金额可用
    private String av;
    private String coupon_money;
    // 满多少元可用
    private String full_money;

    public String getId() {
        return id;
    }

    public String getAv() {
        return av;
    }

    public String getCoupon_money() {
        return coupon_money;
    }

    public String getFull_money() {
        return full_money;
    }
}
