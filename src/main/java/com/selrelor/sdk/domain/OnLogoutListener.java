/*
 * Two callbacks: one receives logout success details, the other logout failure details.
 */
package com.selrelor.sdk.domain;

public interface OnLogoutListener {
    void logoutSuccess(LogoutcallBack logoutcallBack);

    void logoutError(LogoutErrorMsg logoutErrorMsg);
}
