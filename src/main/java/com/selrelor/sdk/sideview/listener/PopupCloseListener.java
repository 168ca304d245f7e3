/*
 * One-method listener, onClose, taking no arguments and returning nothing.
 */
package com.selrelor.sdk.sideview.listener;

public interface PopupCloseListener {
    void onClose();
}
