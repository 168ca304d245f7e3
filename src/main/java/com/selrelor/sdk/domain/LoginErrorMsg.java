/*
 * Carries a numeric error code and message text for a failed login.
 */
package com.selrelor.sdk.domain;

/**
 * 登录失败信息
 */
public class LoginErrorMsg {
    public int code;
    public String msg;
}
