/*
 * Runs a platform-currency payment for one purchase and refreshes the voucher balance. readIntent
 * copies the order fields from the hosting activity's launch intent into this object. startCharge
 * sends them through SdkApiClient.payLhb on a background thread. Back on the main thread it
 * reports the outcome to ChargeActivity.listener, sets ChargePage.chargeSucceeded and finishes the
 * activity. refreshCoupon loads the voucher balance into the shared
 * WancmsSDKAppService.voucherBalance, and lastClickTime and clickCount limit repeat taps to one
 * request per three seconds.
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

/**
 * Extends BaseFragment, which supplies the context and cid fields this class reads and writes.
 */
public class ChargeHelper extends BaseFragment implements View.OnClickListener{
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String attach;
    /**
     * paymoney is sent to payLhb and is also the purchase value reported on success, cast to int,
     * so 9.9 reports 9; money is sent too and is echoed back in both the success and error
     * callbacks.
     */
    public double paymoney;
    public Activity activity;
    public String callbackUrl;
    public double money;
    /**
     * lastClickTime and clickCount are reset only when a refresh response arrives; clickCount == 1
     * means the throttle toast has not yet been shown in the current burst of taps.
     */
    public long lastClickTime;
    public int clickCount = 1;
    public TextView refreshButton;

    /**
     * The loading dialog is shown on the calling thread, and the network call runs in an AsyncTask
     * so it stays off the main thread; onPostExecute dismisses the dialog whatever the result.
     */
    public void startCharge() {
        LoadingDialog.show(activity, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            public ResultCode doInBackground(Void... voids) {
                // The device id is the stored "imei" preference, or
                // WancmsSDKAppService.deviceMsg.imeil when that preference equals the empty
                // string; the pay type sent is "lhb".
                return SdkApiClient.getInstance(context).payLhb(
                        cid, "lhb", paymoney,
                        PreferenceStore.getInstance(context).getValue("imei").equals("")?WancmsSDKAppService.deviceMsg.imeil:PreferenceStore.getInstance(context).getValue("imei"),WancmsSDKAppService.appId,WancmsSDKAppService.agentId, WancmsSDKAppService.userInfo.username,WancmsSDKAppService.userInfo.trumpetusername,roleId,serverId,WancmsSDKAppService.gameId,productName,productDesc,attach,callbackUrl,money);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // A request that failed (null) ends as a failed payment.
                if(result == null){
                    result = new ResultCode();
                    result.msg = "服务端异常请稍后重试！";
                }
                // dismiss is wrapped so that a failure there cannot stop the listener call and
                // activity.finish below.
                try{
                    LoadingDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(result.code==1){
                    // Reports the purchase to the ad conversion helper, passing the current time
                    // in milliseconds as a string and paymoney truncated to int, e.g. 6.5 becomes
                    // 6.
                    ConvertReportHelper.onEventPurchase("离火币",productDesc,System.currentTimeMillis()+"",1,"离火币","离火币",true,(int)paymoney);
                    Logger.msg("pro:"+productDesc);
                    Logger.msg("money:"+(int)paymoney);
                    // Only success sets chargeSucceeded true.
                    ChargePage.chargeSucceeded = true;
                    PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                    paymentCallbackInfo.money = money;
                    paymentCallbackInfo.msg = result.msg;
                    ChargeActivity.listener.paymentSuccess(paymentCallbackInfo);
                }else{
                    // Code -34 also shows the server message as a toast; every code other than 1,
                    // including the fallback result built above, goes to paymentError.
                    if(result.code==-34){
                        Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
                    }
                    ChargePage.chargeSucceeded = false;
                    PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                    paymentErrorMsg.code = result.code;
                    paymentErrorMsg.msg = result.msg;
                    paymentErrorMsg.money = money;
                    ChargeActivity.listener.paymentError(paymentErrorMsg);
                }
                super.onPostExecute(result);
                Intent intent=new Intent(context,WancmsSDKAppService.class);
                intent.putExtra("login_success", "login_success");

                // The charge screen closes after either outcome.
                activity.finish();
            }
        }.execute();

    }

    /**
     * Must be called before startCharge(), since it sets activity and context. cid takes the
     * "cid" extra, which is null when the extra is absent, replacing the "0" default.
     */
    public void readIntent(Activity activity){
        this.activity=activity;
        this.context=activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money", 0d);
        paymoney = intent.getDoubleExtra("paymoney", 0d);
        Logger.msg("DZQ charge_money"+money);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        cid = intent.getStringExtra("cid");
    }

    @Override
    public void onClick(View v) {
        // refreshButton may be unset, so it is null-checked before its id is compared.
        if(refreshButton!=null && v.getId()==refreshButton.getId()){
            refreshCoupon();
        }
    }

    public final void refreshCoupon() {
        // A tap 2,000 ms after the last response is refused; only the first refused tap shows the
        // toast and later ones just raise clickCount. lastClickTime starts at 0, so the first tap
        // always sends a request.
        if ((System.currentTimeMillis() - lastClickTime) <= 3 * 1000) {
            if (clickCount == 1)
                Toast.makeText(context, "您点击频率太快，请休息几秒钟", Toast.LENGTH_SHORT).show();
            clickCount++;
        } else {
            new AsyncTask<Void,Void,ResultCode>(){

                @Override
                public ResultCode doInBackground(Void... params) {
                    JSONObject obj = new JSONObject();
                    try {
                        // z, c and b carry the app id, game id and username.
                        obj.put("z", WancmsSDKAppService.appId);
                        obj.put("c", WancmsSDKAppService.gameId);
                        obj.put("b", WancmsSDKAppService.userInfo.username);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return SdkApiClient.getInstance(context).getDjq(obj.toString());
                }

                @Override
                public void onPostExecute(ResultCode result) {
                    // A null result changes nothing: there is no toast and lastClickTime is not
                    // updated, so the next tap can retry at once.
                    if(result != null){
                        if(result.code == 1){
                            try {
                                // On success the parsed data goes into voucherBalance. A parse
                                // error keeps the previous value.
                                WancmsSDKAppService.voucherBalance = parsePrice(result.data);
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // Code -2 resets voucherBalance to 0. Other failure codes keep the old
                            // value.
                            if(result.code == -2){
                                WancmsSDKAppService.voucherBalance = 0;
                            }
                        }
                        Toast.makeText(context,result.msg == null?"代金券刷新失败":result.msg,Toast.LENGTH_SHORT).show();
                        lastClickTime = System.currentTimeMillis();
                        clickCount = 1;
                    }
                }
            }.execute();
        }
    }

    /**
     * Exactly "0.00" gives 0; anything else goes through Double.parseDouble, so "12.50" gives
     * 12.5, while a non-numeric or null string throws and the caller's catch keeps the old
     * balance.
     */
    public final double parsePrice(String p){
        return p.equals("0.00") ? 0 : Double.parseDouble(p);
    }
}
