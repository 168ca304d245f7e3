/*
 * Holds one payment order read from the launching activity's intent and relays it as extras to
 * WXH5PayActivity. loadIntent must run first because it sets activity, which startWechatPay uses
 * for both the intent and the start. The amount, discountedAmount, cid and context fields it fills
 * are inherited from BaseFragment.
 */
package com.selrelor.sdk.ui;

import android.app.Activity;
import android.content.Intent;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.util.Logger;

/**
 * Reads the order from the launching intent and starts WXH5PayActivity for a result with request
 * code 200.
 */
public class WxH5PayHelper extends BaseFragment {
    public Activity activity;
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;
    public double discount = 1d;

    public void loadIntent(Activity activity) {
        this.activity = activity;
        this.context = activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        // Absent extras fall back to money 0, paymoney 1 and discount 1.
        amount = intent.getDoubleExtra("money", 0d);//原价
        discountedAmount = intent.getDoubleExtra("paymoney", 1d);//折扣后价格
        discount = intent.getDoubleExtra("discount", 1d);
        cid = intent.getStringExtra("cid");
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }

    public void startWechatPay() {
        Logger.msg("微信h5支付");
        // Extras are renamed on the way out: paymoney goes out as price and money as cost_price.
        // For example, money 10, paymoney 8 and discount 0.8 send price 8.0, cost_price 10.0 and
        // discount 0.8. The username comes from the global userInfo, not from the intent.
        Intent intent = new Intent(activity, WXH5PayActivity.class);
        intent.putExtra("username", WancmsSDKAppService.userInfo.username);
        intent.putExtra("productname", productName);
        intent.putExtra("price", discountedAmount);
        intent.putExtra("discount", discount);
        intent.putExtra("cost_price", amount);
        // The same fixed pay id string is sent for every order started from here.
        intent.putExtra("payid", "22");
        intent.putExtra("serverid", serverId);
        intent.putExtra("roleid", roleId);
        intent.putExtra("productdesc", productDesc);
        intent.putExtra("fcallbackurl", callbackUrl);
        intent.putExtra("attach", attach);
        intent.putExtra("cid", cid);
        activity.startActivityForResult(intent, 200);
    }
}
