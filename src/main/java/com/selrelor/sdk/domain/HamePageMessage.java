/*
 * Single callback that passes one boolean result to its listener.
 */
package com.selrelor.sdk.domain;

/**
 * 侧边栏关闭通知
 */
public interface HamePageMessage {
    void sendMessage(boolean isOk);
}
