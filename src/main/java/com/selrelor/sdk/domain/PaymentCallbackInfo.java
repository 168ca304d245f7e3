/*
 * Carries the paid amount and a message for a successful payment.
 */
package com.selrelor.sdk.domain;

/**
 * 支付成功回调信息
 */
public class PaymentCallbackInfo {
    public double money;
    public String msg;
}
