/*
 * Builds and shows a non-cancelable notice with the given title and content inside its
 * constructor, so it is already on screen when the caller receives it. Any dismissal, including
 * the close button, calls the listener set through setCloseListener. That listener must be set
 * before the dialog closes, because onDismiss calls it directly.
 */
package com.selrelor.sdk.sideview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selrelor.sdk.domain.FuliKefuResult;
import com.selrelor.sdk.sideview.listener.PopupCloseListener;
import com.selrelor.sdk.util.MResource;

/**
 * 登录后平台下发的公告弹窗，创建即显示，关闭时通知监听
 */
public class PopupDialog extends Dialog {
    private PopupCloseListener closeListener;

    public PopupDialog(Activity activity, FuliKefuResult.DataBean data) {
        super(activity, MResource.getIdByName(activity, "style", "customDialog"));
        setContentView(MResource.getIdByName(activity, "layout", "wancms_popup_dialog"));
        // The back key does not close it, leaving the close button as the way out.
        setCancelable(false);
        ((TextView) findViewById(MResource.getIdByName(activity, "id", "popup_title"))).setText(data.getTitle());
        ((TextView) findViewById(MResource.getIdByName(activity, "id", "popup_content"))).setText(data.getContent());
        findViewById(MResource.getIdByName(activity, "id", "popup_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeListener.onClose();
            }
        });
        show();
    }

    /**
     * Returns this so it can be chained right after construction, e.g. new PopupDialog(a,
     * d).setCloseListener(l).
     */
    public PopupDialog setCloseListener(PopupCloseListener listener) {
        this.closeListener = listener;
        return this;
    }
}
