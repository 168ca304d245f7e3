/*
 * Holds the channel user that ApiClient.submitLogin fills from the login reply; the token stored
 * here is what later order and role requests send.
 */
package com.almevio.lihuo.domain;

/**
 * 渠道登录后的用户
 */
public class UserInfo {
    private String userId;
    private String userName;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
