/*
 * Dismiss listener whose onDismiss does nothing when the dialog closes.
 */
package com.selrelor.sdk.ui;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
