/*
 * Shows a dialog in the "customDialog" style whose content is the "stop_dialog" layout, inflated
 * in onCreate and kept in view; it sets no click handlers of its own.
 */
package com.selrelor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.selrelor.sdk.util.MResource;

public class StopDialog extends AlertDialog{
    public Context context;
    public View view;

    public StopDialog(Context context) {
        super(context, MResource.getIdByName(context,"style","customDialog"));
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","stop_dialog"),null);
        setContentView(view);
    }
}
