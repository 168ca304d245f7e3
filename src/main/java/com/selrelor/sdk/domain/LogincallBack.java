/*
 * Carries username, login time, sign and real-name type for a successful login.
 */
package com.selrelor.sdk.domain;

/**
 * 登录成功回调信息
 */
public class LogincallBack {
    public String username;
    public long logintime;
    public String sign;
    public int RealNameType;
}
