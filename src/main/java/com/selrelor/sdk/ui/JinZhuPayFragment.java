/*
 * Launches JZWebPayActivity for an order read from the host activity's intent extras. init must
 * run first: it copies role, server, amounts, discount, cid and product fields, taking price from
 * the discounted "paymoney" value. startPay and onClick build the same intent, with payid "15" and
 * an empty callback url, and start it for a result with request code 200. onActivityResult then
 * finishes the host activity.
 */
package com.selrelor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.util.Logger;

public class JinZhuPayFragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private String roleId;
    private String serverId;
    private double price;
    private double discount = 1.0;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private String attach;

    public void init(Activity activity) {
        this.activity = activity;
        Intent extra = activity.getIntent();
        this.roleId = extra.getStringExtra("roleid");
        this.serverId = extra.getStringExtra("serverid");
        this.amount = extra.getDoubleExtra("money", 0.0);
        // A missing "paymoney" defaults to 1.0 rather than 0.0, and price copies this value below.
        this.discountedAmount = extra.getDoubleExtra("paymoney", 1.0);
        this.discount = extra.getDoubleExtra("discount", 1.0);
        // Overwrites the inherited "0", leaving cid null when the intent carries no cid.
        this.cid = extra.getStringExtra("cid");
        this.price = this.discountedAmount;
        this.productName = extra.getStringExtra("productname");
        this.productDesc = extra.getStringExtra("productdesc");
        this.callbackUrl = extra.getStringExtra("fcallbackurl");
        this.attach = extra.getStringExtra("attach");
    }

    public void startPay() {
        Logger.msg("金猪支付宝支付");
        Intent intent = new Intent(activity, JZWebPayActivity.class);
        intent.putExtra("username", WancmsSDKAppService.userInfo.username);
        intent.putExtra("productname", productName);
        intent.putExtra("price", price);
        intent.putExtra("discount", discount);
        // cost_price carries the undiscounted amount, and price carries the discounted one.
        intent.putExtra("cost_price", amount);
        intent.putExtra("payid", "15");
        intent.putExtra("serverid", serverId);
        intent.putExtra("roleid", roleId);
        intent.putExtra("productdesc", productDesc);
        intent.putExtra("fcallbackurl", "");
        intent.putExtra("attach", attach);
        intent.putExtra("cid", cid);
        // Request code 200 is the value that onActivityResult checks.
        activity.startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 200, or result code 300 from any request, finishes the host
        // activity, whatever the payment outcome.
        if (requestCode == 200 || resultCode == 300) {
            activity.finish();
        }

    }

    @Override
    public void onClick(View view) {
        // Builds the same intent as startPay, but only for clicks on valueView.
        if (view.getId() == valueView.getId()) {
            Logger.msg("金猪支付宝支付");
            Intent intent = new Intent(context, JZWebPayActivity.class);
            intent.putExtra("username", WancmsSDKAppService.userInfo.username);
            intent.putExtra("productname", productName);
            intent.putExtra("price", price);
            intent.putExtra("discount", discount);
            intent.putExtra("cost_price", amount);
            intent.putExtra("payid", "15");
            intent.putExtra("serverid", serverId);
            intent.putExtra("roleid", roleId);
            intent.putExtra("productdesc", productDesc);
            intent.putExtra("fcallbackurl", "");
            intent.putExtra("attach", attach);
            intent.putExtra("cid", cid);
            activity.startActivityForResult(intent, 200);
        }
    }
}
