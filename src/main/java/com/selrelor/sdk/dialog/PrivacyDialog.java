/*
 * Asks the player to accept the privacy policy. Agreeing stores isprivacy as false in the
 * user_setting preferences, dismisses the dialog, then calls WancmsSDKManager's initDouyin and
 * onRequestPermissionsResult with request code 1. Refusing dismisses the dialog and finishes the
 * host activity.
 */
package com.selrelor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.selrelor.sdk.WancmsSDKManager;
import com.selrelor.sdk.domain.OnInstanceLinstener;
import com.selrelor.sdk.util.MResource;

/**
 * 隐私政策弹窗：同意后记住选择并完成初始化，不同意则退出游戏页面
 */
public class PrivacyDialog extends AlertDialog {
    public Activity activity;
    public OnInstanceLinstener onInstanceLinstener;

    public PrivacyDialog(Activity activity, OnInstanceLinstener onInstanceLinstener) {
        super(activity, MResource.getIdByName(activity, "style", "customDialog"));
        this.activity = activity;
        this.onInstanceLinstener = onInstanceLinstener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(activity, "layout", "wancms_privacy_dialog"));
        findViewById(MResource.getIdByName(activity, "id", "privacy_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written with apply before the init calls, so the choice is recorded even when
                // initialization is reached later.
                activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit().putBoolean("isprivacy", false).apply();
                dismiss();
                WancmsSDKManager.getInstance(activity, onInstanceLinstener).initDouyin();
                WancmsSDKManager.onRequestPermissionsResult(1, null, null);
            }
        });
        findViewById(MResource.getIdByName(activity, "id", "privacy_refuse")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first so the dialog is not left attached to an activity that is
                // finishing.
                dismiss();
                activity.finish();
            }
        });
    }
}
