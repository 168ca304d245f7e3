/*
 * Callback invoked when the user confirms a tips dialog.
 */
package com.selrelor.sdk.sideview.callback;

public interface ConfirmCallback {
    void onConfirm();
}
