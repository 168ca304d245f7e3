/*
 * Carries a numeric error code and message text for a failed logout.
 */
package com.selrelor.sdk.domain;

/**
 * 注销失败信息
 */
public class LogoutErrorMsg {
    public int code;
    public String msg;
}
