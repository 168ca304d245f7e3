/*
 * Pays for an order with vouchers and lets the user refresh the voucher balance. init copies the
 * order from the host activity's intent. pay then shows a loading dialog and sends the order to
 * SdkApiClient.payTtbOrDjq with type "djq" on a background thread. On the main thread it reports
 * success or failure to ChargeActivity.listener, updates ChargePage.chargeSucceeded and finishes
 * the activity. refreshCoupon, triggered by clicks on chargeButton, fetches the balance through
 * getDjq and stores it in WancmsSDKAppService.voucherBalance, guarded by lastClickTime and
 * clickCount.
 */
package com.selrelor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class VoucherChargeFragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private String roleId;
    private String serverId;
    private double money;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private String attach;
    private String couponId = "0";
    private double payMoney;
    /**
     * The discount extra is kept as text: 0.8 becomes "0.8", and a missing extra gives "1.0".
     */
    private String discountText;
    /**
     * lastClickTime only moves when a refresh response arrives; clickCount counts taps rejected
     * since then, so the warning toast shows once per window.
     */
    private long lastClickTime;
    private int clickCount = 1;
    private TextView chargeButton;

    public void init(Activity activity) {
        this.activity = activity;
        this.context = activity;
        Intent extra = activity.getIntent();
        this.roleId = extra.getStringExtra("roleid");
        this.serverId = extra.getStringExtra("serverid");
        this.money = extra.getDoubleExtra("money", 0.0);
        this.payMoney = extra.getDoubleExtra("paymoney", 0.0);
        Logger.msg("DZQ charge_money" + money);
        this.productName = extra.getStringExtra("productname");
        this.productDesc = extra.getStringExtra("productdesc");
        this.callbackUrl = extra.getStringExtra("fcallbackurl");
        this.attach = extra.getStringExtra("attach");
        // Replaces the "0" default, so couponId is null when the intent has no cid.
        this.couponId = extra.getStringExtra("cid");
        this.discountText = String.valueOf(extra.getDoubleExtra("discount", 1.0));
    }

    public void pay() {
        // The loading dialog stays up until onPostExecute dismisses it.
        LoadingDialog.show(this.activity, "正在充值中...");
        AsyncTask<Void, Void, ResultCode> mTask = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... unused) {
                // The device id is the stored "imei" preference, or deviceMsg.imeil when that
                // preference is an empty string; payMoney is the charged amount and money is the
                // original order amount.
                return SdkApiClient.getInstance(context).payTtbOrDjq(
                        discountText,
                        couponId, "djq", payMoney,
                        (PreferenceStore.getInstance(context).getValue("imei").equals("")) ? WancmsSDKAppService.deviceMsg.imeil : PreferenceStore.getInstance(context).getValue("imei"),
                        WancmsSDKAppService.appId, WancmsSDKAppService.agentId,
                        WancmsSDKAppService.userInfo.username, WancmsSDKAppService.userInfo.trumpetusername,
                        roleId,
                        serverId,
                        WancmsSDKAppService.gameId,
                        productName,
                        productDesc,
                        attach,
                        callbackUrl,
                        money
                );
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // A request that failed (null) ends as a failed payment.
                if (result == null) {
                    result = new ResultCode();
                    result.msg = "服务端异常请稍后重试！";
                }
                try {
                    // A dismissal error is only logged, so the outcome is still reported and the
                    // activity still finishes.
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only code 1 counts as success; the purchase event gets payMoney cast to int, so
                // 12.9 is reported as 12.
                if (result.code == 1) {
                    ConvertReportHelper.onEventPurchase("代金券", productDesc, System.currentTimeMillis() + "", 1, "代金券", "代金券", true, (int) payMoney);
                    Logger.msg("pro:" + productDesc);
                    Logger.msg("money:" + (int) payMoney);
                    ChargePage.chargeSucceeded = true;
                    PaymentCallbackInfo mInfo = new PaymentCallbackInfo();
                    // The success callback carries money, the undiscounted amount, not payMoney.
                    mInfo.money = money;
                    mInfo.msg = result.msg;
                    ChargeActivity.listener.paymentSuccess(mInfo);
                } else {
                    // Code -34 also shows the server message as a toast; it and every other code
                    // except 1 go to paymentError.
                    if (result.code == -34) {
                        Toast.makeText(getChargeActivity(), result.msg, Toast.LENGTH_SHORT).show();
                    }

                    ChargePage.chargeSucceeded = false;
                    PaymentErrorMsg msg = new PaymentErrorMsg();
                    msg.code = result.code;
                    msg.msg = result.msg;
                    msg.money = money;
                    ChargeActivity.listener.paymentError(msg);
                }
                super.onPostExecute(result);
                Intent  alart =new Intent(context, WancmsSDKAppService.class);
                alart.putExtra("login_success", "login_success");
                // Both branches end here, so the charge screen closes however the payment ends.
                getChargeActivity().finish();
            }
        };
        mTask.execute();
    }

    // Refreshes the voucher balance, throttled to one request per 3 seconds
    private void refreshCoupon() {
        // lastClickTime starts at 0, so the first tap always passes this check.
        if (System.currentTimeMillis() - this.lastClickTime > 3000L) {
            new AsyncTask<Void, Void, ResultCode>() {
                @Override
                protected ResultCode doInBackground(Void... unused) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("z", WancmsSDKAppService.appId);
                        obj.put("c", WancmsSDKAppService.gameId);
                        obj.put("b", WancmsSDKAppService.userInfo.username);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return SdkApiClient.getInstance(context).getDjq(obj.toString());
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    // A null response updates nothing, including lastClickTime, so the next tap is
                    // not throttled.
                    if (result != null) {
                        if (result.code == 1) {
                            try {
                                // A parse failure is only logged, and the old balance stays.
                                WancmsSDKAppService.voucherBalance = parseAmount(result.data);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (result.code == -2) {
                            // Code -2 resets the balance to zero rather than keeping the old one.
                            WancmsSDKAppService.voucherBalance = 0.0;
                        }

                        Toast.makeText(context, result.msg == null ? "代金券刷新失败" : result.msg, Toast.LENGTH_SHORT).show();
                        lastClickTime = System.currentTimeMillis();
                        clickCount = 1;
                    }
                }
            }.execute();

        } else {
            // Only the first rejected tap shows the warning; later ones just raise clickCount
            // until a completed refresh resets it to 1.
            if (clickCount == 1) {
                Toast.makeText(context, "您点击频率太快，请休息几秒钟", Toast.LENGTH_SHORT).show();
            }
            clickCount++;
        }
    }


    private Activity getChargeActivity() {
        return this.activity;
    }

    private double parseAmount(String str) {
        // The literal "0.00" returns 0.0 directly; other text goes to Double.parseDouble, and a
        // null string throws at equals, which the caller's generic handler catches.
        return str.equals("0.00") ? 0.0 : Double.parseDouble(str);
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing while chargeButton is null.
        if (this.chargeButton != null && view.getId() == chargeButton.getId()) {
            refreshCoupon();
        }
    }
}
