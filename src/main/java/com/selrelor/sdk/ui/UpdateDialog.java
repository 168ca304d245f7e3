/*
 * Shows the "wancms_up_version" layout as a dialog whose "sure" view opens url with an ACTION_VIEW
 * intent, leaving the system to pick an app to handle it; tapping does not dismiss the dialog.
 */
package com.selrelor.sdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selrelor.sdk.util.MResource;

public class UpdateDialog extends AlertDialog  {

    public TextView sureButton;
    public String url;
    public FragmentActivity activity;

    public UpdateDialog(FragmentActivity activity, String url) {
        super(activity, MResource.getIdByName(activity,"style", "customDialog"));
        this.url = url;
        this.activity = activity;
    }

    public final void bindViews(){
        sureButton = (TextView) findViewById(MResource.getIdByName(getContext(),"id","sure"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task. If no installed app
                // can handle the parsed url, startActivity throws ActivityNotFoundException.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "wancms_up_version"));
        getWindow().getAttributes();
        bindViews();
    }
}
