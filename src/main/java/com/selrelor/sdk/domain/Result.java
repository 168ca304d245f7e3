/*
 * Read-only status pair; without data, z defaults to 0 and c to null.
 */
package com.selrelor.sdk.domain;

/**
 * 订单支付结果：z为1表示已支付，c为说明
 */
public class Result {
    private int z;
    private String c;

    public int getZ() {
        return z;
    }

    public String getC() {
        return c;
    }
}
