/*
 * Shows the payment channel, amount and product held in three static fields, so it displays
 * whatever was last written to them before onCreate. A field that is still null prints as "null".
 * The close button dismisses the dialog.
 */
package com.selrelor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrelor.sdk.util.MResource;

/**
 * 支付信息弹窗，显示支付页最近一次提交的渠道、金额和商品
 */
public class PayDialog extends AlertDialog {
    public static String channelName;
    /**
     * Shown by plain double concatenation, e.g. 6 shows as 支付金额：6.0.
     */
    public static double payMoney;
    public static String productDesc;
    public Activity activity;

    public PayDialog(Activity activity) {
        super(activity, MResource.getIdByName(activity, "style", "customDialog"));
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(activity, "layout", "wancms_pay_dialog"));
        ((TextView) findViewById(MResource.getIdByName(activity, "id", "pay_dialog_channel"))).setText("支付方式：" + channelName);
        ((TextView) findViewById(MResource.getIdByName(activity, "id", "pay_dialog_money"))).setText("支付金额：" + payMoney);
        ((TextView) findViewById(MResource.getIdByName(activity, "id", "pay_dialog_desc"))).setText("商品：" + productDesc);
        findViewById(MResource.getIdByName(activity, "id", "pay_dialog_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
