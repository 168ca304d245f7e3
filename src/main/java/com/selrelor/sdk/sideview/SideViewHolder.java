/*
 * Shows a side-panel dialog anchored to the leading edge, with the signed-in username and four
 * items. Phone binding and cancellation each close the panel and then open their activity. Logout
 * asks for confirmation through TipsDialog, then recycles the SDK manager and reports the logout
 * to FloatView.logoutListener. Close only dismisses. Every dismissal, whichever item caused it,
 * clears the static instance and calls hamePageMessage.sendMessage(true).
 */
package com.selrelor.sdk.sideview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.WancmsSDKManager;
import com.selrelor.sdk.domain.HamePageMessage;
import com.selrelor.sdk.domain.LogoutcallBack;
import com.selrelor.sdk.floatwindow.FloatView;
import com.selrelor.sdk.sideview.callback.ConfirmCallback;
import com.selrelor.sdk.ui.CancellationActivity;
import com.selrelor.sdk.ui.PhoneBindingActivity;
import com.selrelor.sdk.ui.TipsDialog;
import com.selrelor.sdk.util.MResource;

/**
 * 悬浮图标打开的侧边栏：绑定手机、注销账号、退出登录。关闭时通知悬浮图标重新显示。
 */
public class SideViewHolder implements View.OnClickListener {
    /**
     * Set by showSideView and set back to null by the dismiss listener. A second showSideView
     * replaces it without dismissing the first panel, and either panel's dismissal then nulls it.
     */
    public static SideViewHolder instance;
    public Context context;
    public Dialog dialog;

    public SideViewHolder(Context context, final HamePageMessage hamePageMessage) {
        this.context = context;
        dialog = new Dialog(context, MResource.getIdByName(context, "style", "customDialog"));
        dialog.setContentView(MResource.getIdByName(context, "layout", "wancms_side_view"));
        // START gravity pins the dialog window to the leading edge, which is the left in a
        // left-to-right layout.
        dialog.getWindow().setGravity(Gravity.START);
        ((TextView) find("side_username")).setText(WancmsSDKAppService.userInfo.username);
        find("side_bind_phone").setOnClickListener(this);
        find("side_cancellation").setOnClickListener(this);
        find("side_logout").setOnClickListener(this);
        find("side_close").setOnClickListener(this);
        // Runs for every way the panel closes: close, an item that opens an activity, or a
        // confirmed logout. So the instance reset and the message happen once per panel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                instance = null;
                hamePageMessage.sendMessage(true);
            }
        });
    }

    /**
     * Builds a new panel and dialog on each call rather than reusing instance.
     */
    public static void showSideView(Context context, HamePageMessage hamePageMessage) {
        instance = new SideViewHolder(context, hamePageMessage);
        instance.dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Resolves the id by name at runtime through MResource, so the layout's ids must exist in the
     * app's package under these names.
     */
    private View find(String name) {
        return dialog.findViewById(MResource.getIdByName(context, "id", name));
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against a fresh lookup of each item. Any clicked view that is not
        // one of the first three, which in this layout means side_close, falls through to the
        // plain dismiss.
        if (v == find("side_bind_phone")) {
            open(PhoneBindingActivity.class);
        } else if (v == find("side_cancellation")) {
            open(CancellationActivity.class);
        } else if (v == find("side_logout")) {
            // The panel stays open while the confirmation is up; nothing below runs until
            // onConfirm is called.
            new TipsDialog(context, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    dismiss();
                    // The panel is dismissed first, so the dismiss message goes out before the
                    // manager is recycled and the host is told of the logout.
                    WancmsSDKManager.getInstance(context, null).recycle();
                    LogoutcallBack logoutcallBack = new LogoutcallBack();
                    logoutcallBack.username = WancmsSDKAppService.userInfo.username;
                    FloatView.logoutListener.logoutSuccess(logoutcallBack);
                }
            }).show();
        } else {
            dismiss();
        }
    }

    /**
     * Dismisses before starting, so the panel is gone when the activity appears. NEW_TASK lets
     * startActivity work even when context is not an Activity.
     */
    private void open(Class<?> activity) {
        dismiss();
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
