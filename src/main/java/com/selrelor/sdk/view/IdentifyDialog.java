/*
 * An alert dialog that collects a real name and an ID number and hands them to a ConfirmListener.
 * The views are looked up in onCreate, so the input and button fields stay null until the dialog
 * is first shown. setListener must be called before the user taps confirm or cancel, because the
 * click handler calls the listener with no null check. The close view does not involve the
 * listener: it empties the shared username in WancmsSDKAppService.userInfo and dismisses the
 * dialog.
 */
package com.selrelor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.util.MResource;

public class IdentifyDialog extends AlertDialog {
    public EditText realNameInput;
    public EditText idNumberInput;
    public Button confirmButton;
    public Button cancelButton;
    public Context context;
    public ConfirmListener listener;
    public int mode = 1;

    public IdentifyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(MResource.getIdByName(context,"layout", "wancms_indentify"), null);
        setContentView(v);
        realNameInput = (EditText) v.findViewById(MResource.getIdByName(context,"id", "et_username"));
        View close = v.findViewById(MResource.getIdByName(getContext(), "id", "close"));
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing clears the shared username as well as the dialog, and neither listener
                // method runs.
                WancmsSDKAppService.userInfo.username = "";
                dismiss();
            }
        });
        idNumberInput = (EditText) v.findViewById(MResource.getIdByName(context,"id", "et_identify"));
        cancelButton = (Button) v.findViewById(MResource.getIdByName(context,"id", "btn_cancel"));
        cancelButton.setOnClickListener(new ButtonClickListener());
        // When forceRealName is exactly 1, the cancel button is hidden, leaving confirm and close.
        if (WancmsSDKAppService.forceRealName == 1) {
            cancelButton.setVisibility(View.GONE);
        }
        confirmButton = (Button) v.findViewById(MResource.getIdByName(context,"id", "btn_in"));
        confirmButton.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Tells the two buttons apart by resource id, looked up by name on each click. Confirm passes
     * the raw text of both fields, which may be empty. Neither branch dismisses the dialog, so the
     * listener has to do it.
     */
    public class ButtonClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == MResource.getIdByName(context,"id", "btn_in")) {
                listener.onConfirm(realNameInput.getText().toString(),
                        idNumberInput.getText().toString());
            }
            if (id == MResource.getIdByName(context,"id", "btn_cancel")) {
                listener.onCancel();
            }
        }
    }

    public interface ConfirmListener {

        public void onConfirm(String realName, String idNumber);

        public void onCancel();
    }
}
