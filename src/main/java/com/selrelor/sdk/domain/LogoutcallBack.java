/*
 * Carries the username of the account that logged out.
 */
package com.selrelor.sdk.domain;

/**
 * 注销成功回调信息
 */
public class LogoutcallBack {
    public String username;
}
