/*
 * Two callbacks: one receives login success details, the other login failure details.
 */
package com.selrelor.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallBack);

    void loginError(LoginErrorMsg loginErrorMsg);
}
