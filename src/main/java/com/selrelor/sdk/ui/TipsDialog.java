/*
 * Shows a confirm-or-cancel dialog from the "tips_dialog" layout in the "customDialog" style.
 * onCreate sets the layout and then bindViews looks up the "sure" and "cancle" views. The sure
 * view runs the ConfirmCallback given to the constructor and then dismisses the dialog; cancel
 * only dismisses it.
 */
package com.selrelor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrelor.sdk.sideview.callback.ConfirmCallback;
import com.selrelor.sdk.util.MResource;

public class TipsDialog extends AlertDialog {


    public TextView cancelButton;
    public TextView sureButton;
    public ConfirmCallback callback;

    public TipsDialog(Context context, ConfirmCallback callback) {
        super(context, MResource.getIdByName(context,"style","customDialog"));
        this.callback=callback;
    }

    public final void bindViews(){
        cancelButton = (TextView) findViewById(MResource.getIdByName(getContext(),"id","cancle"));
        sureButton = (TextView) findViewById(MResource.getIdByName(getContext(),"id","sure"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback is called with no null check, so the constructor must receive a
                // non-null one; it runs before dismiss.
                callback.onConfirm();
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindViews must follow setContentView, or findViewById returns null for both buttons.
        setContentView(MResource.getIdByName(getContext(), "layout", "tips_dialog"));
        getWindow().getAttributes();
        bindViews();
    }
}
