/*
 * Pays for a purchase with platform coins and refreshes the coin balance. readIntent fills the
 * order fields, along with amount and discountedAmount inherited from BaseFragment, from the
 * activity's launch intent; setCidAndMoney and onClick can overwrite discountedAmount afterwards.
 * startCharge sends everything through SdkApiClient.payTtbOrZyb with payType. It then reports to
 * ChargeActivity.listener, sets ChargePage.chargeSucceeded and finishes the activity.
 * refreshBalance reloads WancmsSDKAppService.platformCoinBalance, and lastClickTime and clickCount
 * limit it to one request per three seconds.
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

public class PlatformCoinChargeHelper extends BaseFragment implements View.OnClickListener{
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String attach;
    public Activity activity;
    public String callbackUrl;
    /**
     * discount defaults to 1 and is sent together with discountedAmount and amount.
     */
    public double discount =1d;
    public long lastClickTime;
    public TextView refreshButton;
    public int clickCount = 1;
    /**
     * payType is the first argument to payTtbOrZyb; setPayType replaces the default "1".
     */
    public String payType="1";
    public void startCharge() {
        LoadingDialog.show(activity, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            public ResultCode doInBackground(Void... voids) {
                // The device id uses the stored "imei" preference, falling back to deviceMsg.imeil
                // when that preference equals the empty string; the channel sent is "ptb".
                return SdkApiClient.getInstance(getActivity()).payTtbOrZyb(payType, "ptb",
                        discountedAmount,discount, amount, PreferenceStore.getInstance(context).getValue("imei").equals("")?WancmsSDKAppService.deviceMsg.imeil:PreferenceStore.getInstance(context).getValue("imei"),WancmsSDKAppService.appId,WancmsSDKAppService.agentId, WancmsSDKAppService.userInfo.username,WancmsSDKAppService.userInfo.trumpetusername,roleId,serverId,WancmsSDKAppService.gameId,productName,productDesc,attach,callbackUrl,cid);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // A request that failed (null) ends as a failed payment.
                if(result == null){
                    result = new ResultCode();
                    result.msg = "服务端异常请稍后重试！";
                }
                if(result != null){
                    try{
                        LoadingDialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(result.code==1){
                        // (int)discountedAmount/10 casts first and then divides as an int, so 95.0
                        // reports 9 rather than 9.5.
                        ConvertReportHelper.onEventPurchase("平台币",productDesc,System.currentTimeMillis()+"",1,"平台币","平台币",true,(int)discountedAmount/10);
                        Logger.msg("pro:"+productDesc);
                        Logger.msg("money:"+(int)discountedAmount/10);
                        ChargePage.chargeSucceeded = true;
                        PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                        // Both callbacks carry discountedAmount as the money value.
                        paymentCallbackInfo.money = discountedAmount;
                        paymentCallbackInfo.msg = result.msg;
                        ChargeActivity.listener.paymentSuccess(paymentCallbackInfo);
                    }else{
                        ChargePage.chargeSucceeded = false;
                        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                        paymentErrorMsg.code = result.code;
                        paymentErrorMsg.msg = result.msg;
                        paymentErrorMsg.money = discountedAmount;
                        ChargeActivity.listener.paymentError(paymentErrorMsg);
                    }
                    super.onPostExecute(result);
                    Intent intent=new Intent(context,WancmsSDKAppService.class);
                    intent.putExtra("login_success", "login_success");
                    // The activity closes after both success and failure.
                    activity.finish();
                }
            }
        }.execute();

    }

    /**
     * Must run before startCharge, since it sets activity and context. amount is the "money" extra
     * times ten, so 6.0 gives 60.0; discountedAmount takes "paymoney" unscaled and defaults to 1
     * when that extra is absent.
     */
    public void readIntent(Activity activity){
        this.activity=activity;
        this.context=activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        discount = intent.getDoubleExtra("discount",1d);
        double money = intent.getDoubleExtra("money", 0d);
        amount = money*10;
        discountedAmount = intent.getDoubleExtra("paymoney", 1d);
        cid = intent.getStringExtra("cid");
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }
    /**
     * Replaces cid and sets discountedAmount to ten times money, so 3.5 becomes 35.0, the same
     * scaling readIntent applies to amount.
     */
    public void setCidAndMoney(String cid,double money){
        this.cid=cid;
        this.discountedAmount = money*10;
    }

    @Override
    public void onClick(View v) {
        // The assignment runs only when valueView was tapped: it stores the number in infoView
        // into discountedAmount before comparing it with platformCoinBalance. Text that is not a
        // number throws NumberFormatException here. An amount within the balance falls through to
        // the refresh check.
        if(valueView!=null && v.getId()==valueView.getId()
                && (discountedAmount = Double.parseDouble(infoView.getText().toString())) > WancmsSDKAppService.platformCoinBalance){
            Toast.makeText(context, "貌似游币不够！快去充值吧，骚年", Toast.LENGTH_SHORT).show();
        }else if(refreshButton!=null && v.getId()==refreshButton.getId()){
            refreshBalance();
        }
    }

    public final void refreshBalance() {
        // Same throttle as the voucher refresh: taps within 3,000 ms of the last response are
        // refused, and only the first refused tap shows a toast.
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
                        // Only the app id and username are sent; no game id.
                        obj.put("z", WancmsSDKAppService.appId);
                        obj.put("b", WancmsSDKAppService.userInfo.username);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return SdkApiClient.getInstance(context).getTtbBalance(obj.toString());
                }

                @Override
                public void onPostExecute(ResultCode result) {
                    if(result != null){
                        if(result.code == 1){
                            try {
                                WancmsSDKAppService.platformCoinBalance = parsePrice(result.data);
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                        // The -2 check is separate from the success branch, but a code cannot be
                        // both, so only one of the two assignments runs.
                        if(result.code == -2){
                            WancmsSDKAppService.platformCoinBalance = 0;
                        }
                        Toast.makeText(context,result.msg == null?"平台币刷新失败":result.msg,Toast.LENGTH_SHORT).show();
                        lastClickTime = System.currentTimeMillis();
                        clickCount = 1;
                    }
                }
            }.execute();

        }
    }

    /**
     * The parsed value is truncated toward zero, so "12.75" stores 12, and "0.00" short-circuits
     * to 0.
     */
    public final int parsePrice(String p){
        return p.equals("0.00") ? 0 : (int)Double.parseDouble(p);
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
