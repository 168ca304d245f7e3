/*
 * One no-argument callback; PrivacyDialog passes it to WancmsSDKManager after consent.
 */
package com.selrelor.sdk.domain;

/**
 * SDK初始化完成回调
 */
public interface OnInstanceLinstener {
    void InstanceSuccess();
}
