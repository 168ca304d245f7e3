/*
 * Two callbacks: one receives payment success details, the other payment failure details.
 */
package com.selrelor.sdk.domain;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo);

    void paymentError(PaymentErrorMsg paymentErrorMsg);
}
