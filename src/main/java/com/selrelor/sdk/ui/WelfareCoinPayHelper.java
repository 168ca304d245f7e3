/*
 * init copies the order (role, server, amounts, discount, cid, product fields) from the activity's
 * intent, and setCidAndAmount may then replace cid and payMoney. pay refuses locally with a toast
 * when payMoney exceeds the balance. Otherwise it shows a loading dialog and calls
 * SdkApiClient.payFlb on a background thread. On the main thread it sets
 * ChargePage.chargeSucceeded, reports to ChargeActivity.listener and finishes the activity. The
 * activity given to init is used for the toast, the request context and the finish, so init must
 * run before pay.
 */
package com.selrelor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.domain.PaymentCallbackInfo;
import com.selrelor.sdk.domain.PaymentErrorMsg;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.util.LoadingDialog;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.PreferenceStore;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.view.ChargePage;

/**
 * Pays with the welfare coin balance held in WancmsSDKAppService.welfareCoinBalance, using order
 * details from the activity's intent extras.
 */
public class WelfareCoinPayHelper {
    private Activity activity;
    private String roleId;
    private String serverId;
    private double discount = 1.0;
    private String cid = "0";
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private String attach;
    private double money;
    private double payMoney;
    private int count = 1;

    public void init(Activity activity) {
        this.activity = activity;
        Intent extra = activity.getIntent();
        this.roleId = extra.getStringExtra("roleid");
        this.serverId = extra.getStringExtra("serverid");
        this.discount = extra.getDoubleExtra("discount", 1.0);
        this.money = extra.getDoubleExtra("money", 0.0);
        // A missing "paymoney" defaults to 1.0, and setCidAndAmount can later replace it.
        this.payMoney = extra.getDoubleExtra("paymoney", 1.0);
        // Overwrites the "0" default, so cid is null when the intent has none.
        this.cid = extra.getStringExtra("cid");
        this.productName = extra.getStringExtra("productname");
        this.productDesc = extra.getStringExtra("productdesc");
        this.callbackUrl = extra.getStringExtra("fcallbackurl");
        this.attach = extra.getStringExtra("attach");
    }

    public void pay() {
        // Checked locally before any request: a payMoney of 50 against a balance of 49.5 is
        // refused, while equal values go through.
        if (payMoney > WancmsSDKAppService.welfareCoinBalance) {
            Toast.makeText(activity, "福利币不足.", Toast.LENGTH_SHORT).show();
            // This path calls neither paymentSuccess nor paymentError; the activity just finishes.
            activity.finish();
        } else {
            LoadingDialog.show(this.activity, "正在充值中...");
            AsyncTask<Void, Void, ResultCode> mTask = new AsyncTask<Void, Void, ResultCode>() {
                @Override
                protected ResultCode doInBackground(Void... unused) {
                    // The arguments start with pay type "flb", payMoney, discount and the original
                    // money and end with cid; the device id prefers the stored "imei" preference
                    // over deviceMsg.imeil.
                    return SdkApiClient.getInstance(WelfareCoinPayHelper.this.getActivity()).payFlb("flb", payMoney, discount, money,
                            PreferenceStore.getInstance(WelfareCoinPayHelper.this.getActivity()).getValue("imei").equals("") ? WancmsSDKAppService.deviceMsg.imeil : PreferenceStore.getInstance(WelfareCoinPayHelper.this.getActivity()).getValue("imei"),
                            WancmsSDKAppService.appId, WancmsSDKAppService.agentId,
                            WancmsSDKAppService.userInfo.username, WancmsSDKAppService.userInfo.trumpetusername,
                            roleId,
                            serverId,
                            WancmsSDKAppService.gameId,
                            productName,
                            productDesc,
                            attach,
                            callbackUrl,
                            cid
                    );
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    // A request that failed (null) ends as a failed payment.
                    if (result == null) {
                        result = new ResultCode();
                        result.msg = "服务端异常请稍后重试！";
                    }
                    if (result != null) {
                        try {
                            // Dismissal errors are only logged, so the result is still reported.
                            LoadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only code 1 counts as success; the purchase event receives payMoney
                        // truncated to int.
                        if (result.code == 1) {
                            ConvertReportHelper.onEventPurchase("福利币", productDesc, System.currentTimeMillis() + "", 1, "福利币", "福利币", true, (int) payMoney);
                            Logger.msg("pro:" + productDesc);
                            Logger.msg("money:" + (int) payMoney);
                            ChargePage.chargeSucceeded = true;
                            PaymentCallbackInfo mInfo = new PaymentCallbackInfo();
                            // The success callback reports payMoney and a fixed message instead of
                            // the server's text.
                            mInfo.money = payMoney;
                            mInfo.msg = "充值成功";
                            ChargeActivity.listener.paymentSuccess(mInfo);


                        } else {

                            ChargePage.chargeSucceeded = false;
                            PaymentErrorMsg msg = new PaymentErrorMsg();
                            msg.code = result.code;
                            msg.msg = result.msg;
                            // Failures also report payMoney, with the server's code and message.
                            msg.money = payMoney;
                            ChargeActivity.listener.paymentError(msg);
                        }
                        super.onPostExecute(result);
                        Intent  alart =new Intent(WelfareCoinPayHelper.this.getActivity(), WancmsSDKAppService.class);
                        alart.putExtra("login_success", "login_success");
                        // The activity finishes after either outcome.
                        WelfareCoinPayHelper.this.getActivity().finish();
                    }

                }
            };
            mTask.execute();
        }
    }

    // The pay amount is ten times the given amount
    public void setCidAndAmount(String cid, double amount) {
        this.cid = cid;
        // For example, an amount of 6.5 gives a payMoney of 65.0, which pay compares with
        // welfareCoinBalance; call this after init, which would otherwise overwrite both cid and
        // payMoney.
        this.payMoney = 10.0 * amount;
    }

    private Activity getActivity() {
        return this.activity;
    }
}
