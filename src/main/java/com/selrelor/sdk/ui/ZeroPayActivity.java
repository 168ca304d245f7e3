/*
 * Runs one payment request per launch, chosen by the intent's integer "id" extra: onCreate sets
 * the layout and calls initFromIntent, which copies the order extras into fields and dispatches to
 * one of six payment methods. Each method calls SdkApiClient on an AsyncTask background thread. It
 * reads the fields through the static getters, plus the user and app identifiers held in
 * WancmsSDKAppService. Back on the UI thread, each outcome reports to ChargeActivity.listener with
 * the money field, sets activity result 11 and finishes. All paths except prepayLocalOrder also
 * set ChargePage.chargeSucceeded.
 */
package com.selrelor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.domain.PaymentCallbackInfo;
import com.selrelor.sdk.domain.PaymentErrorMsg;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.util.LoadingDialog;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.PreferenceStore;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.view.ChargePage;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

/**
 * Holds the order only for the life of one launch; fields are filled by initFromIntent and read by
 * the background tasks through the static getters below.
 */
public class ZeroPayActivity extends Activity {
    /**
     * Sent to the server as the amount to pay; taken from the "paymoney" extra, 1.0 when that
     * extra is absent.
     */
    public double paymoney;
    /**
     * Order amount from the "money" extra (0 when absent); rechargePlatformCoin replaces it with
     * ten times that extra, and every callback reports this field.
     */
    public double money;
    public String roleId,serverId, productName, productDesc, callbackUrl, orderNo, attach;
    /**
     * Multiplier from the "discount" extra; with the 1.0 default, totalMoney equals money.
     */
    public double discount = 1.0;
    public double totalMoney;
    /**
     * Replaced in initFromIntent by the "cid" extra, which is null when the intent lacks it, so
     * the "0" default only lasts until then.
     */
    public String cid = "0";
    /**
     * After initFromIntent this is the "id" extra as text, for example "1", or "-1" when the extra
     * is missing.
     */
    public String payType = "1";


    /**
     * Submits an H5 request with channel "zfb". The order number comes from getNewOrderNo inside
     * the call and is never stored in orderNo, so getOrderNo cannot return it. Any exception
     * leaves result null, which the UI step treats as a failure.
     */
    public void payWithAlipay() {
        new AsyncTask<Void, Void,ResultCode>() {

            @Override
            public ResultCode doInBackground(Void... params) {
                ResultCode result = null;
                try {
                    // Device id for every request in this class: the stored "imei" preference when
                    // it is non-empty, otherwise deviceMsg.imeil.
                    result = SdkApiClient.getInstance(ZeroPayActivity.this).payH5("zfb",paymoney,
                            WancmsSDKAppService.userInfo.username,WancmsSDKAppService.userInfo.trumpetusername,getRoleId(ZeroPayActivity.this),
                            getServerId(ZeroPayActivity.this),getDiscount(ZeroPayActivity.this), money,WancmsSDKAppService.gameId,getNewOrderNo(ZeroPayActivity.this),
                            PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei").equals("")?
                                    WancmsSDKAppService.deviceMsg.imeil:PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei")
                            ,WancmsSDKAppService.appId,WancmsSDKAppService.agentId,getProductName(ZeroPayActivity.this),
                            getProductDesc(ZeroPayActivity.this),getCallbackUrl(ZeroPayActivity.this),getAttach(ZeroPayActivity.this),cid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Code 11 means success; a null result or any other code goes to the failure
                // branch, whose toast shows the server's message when a result exists and a
                // generic text otherwise.
                if (result != null && result.code == 11 ) {
                    ChargePage.chargeSucceeded = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money =money;
                    info.msg = "支付成功";
                    ChargeActivity.listener.paymentSuccess(info);
                    // The result code is 11 in both branches, so success or failure reaches the
                    // caller only through the listener.
                    setResult(11);
                    finish();
                } else {
                    String msg = "服务端异常请稍后重试！";
                    if(result != null) {
                        msg = result.msg;
                    }
                    Toast.makeText(ZeroPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    ChargePage.chargeSucceeded = false;
                    PaymentErrorMsg info = new PaymentErrorMsg();
                    info.msg = "支付失败";
                    info.money = money;
                    ChargeActivity.listener.paymentError(info);
                    setResult(11);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * 微信支付
     */
    public void payWithWechat() {




        new AsyncTask<Void, Void,ResultCode>() {

            @Override
            public ResultCode doInBackground(Void... params) {
                ResultCode result = null;
                try {
                    // Same request as payWithAlipay with channel "wx"; the result is handled the
                    // same way.
                    result = SdkApiClient.getInstance(ZeroPayActivity.this).payH5("wx",paymoney,
                            WancmsSDKAppService.userInfo.username,WancmsSDKAppService.userInfo.trumpetusername,getRoleId(ZeroPayActivity.this),
                            getServerId(ZeroPayActivity.this),getDiscount(ZeroPayActivity.this), money,WancmsSDKAppService.gameId,getNewOrderNo(ZeroPayActivity.this),
                            PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei").equals("")?
                                    WancmsSDKAppService.deviceMsg.imeil:PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei")
                            ,WancmsSDKAppService.appId,WancmsSDKAppService.agentId,getProductName(ZeroPayActivity.this),
                            getProductDesc(ZeroPayActivity.this),getCallbackUrl(ZeroPayActivity.this),getAttach(ZeroPayActivity.this),cid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                if (result != null && result.code == 11 ) {
                    ChargePage.chargeSucceeded = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money =money;
                    info.msg = "支付成功";
                    ChargeActivity.listener.paymentSuccess(info);
                    setResult(11);
                    finish();
                } else {
                    String msg = "服务端异常请稍后重试！";
                    if(result != null) {
                        msg = result.msg;
                    }
                    Toast.makeText(ZeroPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    ChargePage.chargeSucceeded = false;
                    PaymentErrorMsg info = new PaymentErrorMsg();
                    info.msg = "支付失败";
                    info.money = money;
                    ChargeActivity.listener.paymentError(info);
                    setResult(11);
                    finish();
                }
            }
        }.execute();
    }
    /**
     * Epoch milliseconds followed by four random digits. nextInt(9999) yields 0..9998, %9000 folds
     * that to 0..8999, and +1000 gives 1000..9999. For example, 9500 becomes 500, then 1500, so
     * the suffix always has four digits.
     */
    public final String generateOrderNo() {
        int randomNum = new Random().nextInt(9999)%9000+1000;
        return System.currentTimeMillis() + "" + randomNum;
    }

    /**
     * Reads the order extras into fields, then starts at most one payment. Ids 3, 1, 22, 2, 31 and
     * 32 each select a method. Any other value, including the -1 default for a missing extra,
     * starts nothing and leaves the activity open.
     */
    public void initFromIntent() {
        Intent it = getIntent();
        roleId = it.getStringExtra("roleid");
        serverId = it.getStringExtra("serverid");
        money = it.getDoubleExtra("money", 0);
        discount = it.getDoubleExtra("discount", 1.0);
        paymoney = it.getDoubleExtra("paymoney", 1.0);
        // Rounded as in AlipayPayHelper, e.g. 30 × 0.9 = 27.0 gives "27.00", then 27.0. The
        // Locale.US symbols keep the dot that Double.valueOf needs.
        totalMoney = money * discount;
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        totalMoney = Double.valueOf(df.format(totalMoney));
        cid = it.getStringExtra("cid");
        productName = it.getStringExtra("productname");
        productDesc = it.getStringExtra("productdesc");
        callbackUrl = it.getStringExtra("fcallbackurl");
        attach = it.getStringExtra("attach");
        Log.i("aaa",""+it.getIntExtra("id",-1));
        // Stored as text because rechargePlatformCoin sends it as a string argument.
        payType=it.getIntExtra("id",-1)+"";

//        支付宝
        if(it.getIntExtra("id",-1)==3){
            payAlipayWithLoading();
        }
//        平台币
        if(it.getIntExtra("id",-1)==1){
            rechargePlatformCoin();
        }
        if(it.getIntExtra("id",-1)==22){
            prepayLocalOrder();
        }
//        代金券
        if(it.getIntExtra("id",-1)==2){
            exchangeCoupon();
        }
        if(it.getIntExtra("id",-1)==31){
//            阿里
            payWithAlipay();
        }
        if(it.getIntExtra("id",-1)==32){
//            微信
            payWithWechat();
        }
    }
    /**
     * The static accessors take the activity explicitly and read or write its fields, so the
     * anonymous tasks use them to reach order data.
     */
    public static double getDiscount(ZeroPayActivity activity) {
        return activity.discount;
    }

    /**
     * Assigns the number and returns the same value.
     */
    public static String setOrderNo(ZeroPayActivity activity,String no) {
        return activity.orderNo = no;
    }

    public static String getRoleId(ZeroPayActivity activity) {
        return activity.roleId;
    }

    public static String getServerId(ZeroPayActivity activity) {
        return activity.serverId;
    }

    public static String getProductName(ZeroPayActivity activity) {
        return activity.productName;
    }

    public static String getProductDesc(ZeroPayActivity activity) {
        return activity.productDesc;
    }

    public static String getAttach(ZeroPayActivity activity) {
        return activity.attach;
    }

    public static String getCallbackUrl(ZeroPayActivity activity) {
        return activity.callbackUrl;
    }
    public static String getPayType(ZeroPayActivity activity) {
        return activity.payType;
    }
    public static String getOrderNo(ZeroPayActivity activity) {
        return activity.orderNo;
    }
    /**
     * Each call makes a new number; it stays unrecorded unless passed to setOrderNo.
     */
    public static String getNewOrderNo(ZeroPayActivity activity) {
        return activity.generateOrderNo();
    }
    /**
     * 支付宝支付，带加载框
     */
    public void  payAlipayWithLoading(){
        // The dialog opened here is dismissed in onPostExecute before the result is examined.
        LoadingDialog.show(ZeroPayActivity.this, "正在努力的加载...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                // Storing the number first, on the background thread, makes getOrderNo in the
                // request below read the same value.
                setOrderNo(ZeroPayActivity.this,getNewOrderNo(ZeroPayActivity.this));
                ResultCode result = null;
                try {
                    // Channel "zfb" again, but through payHaibeifu, which takes cid right after
                    // paymoney and has no trailing cid.
                    result = SdkApiClient.getInstance(ZeroPayActivity.this).payHaibeifu("zfb",paymoney,cid,
                            WancmsSDKAppService.userInfo.username,WancmsSDKAppService.userInfo.trumpetusername,getRoleId(ZeroPayActivity.this),
                            getServerId(ZeroPayActivity.this),getDiscount(ZeroPayActivity.this), money,WancmsSDKAppService.gameId,getOrderNo(ZeroPayActivity.this),
                            PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei").equals("")?
                                    WancmsSDKAppService.deviceMsg.imeil:PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei")
                            ,WancmsSDKAppService.appId,WancmsSDKAppService.agentId,getProductName(ZeroPayActivity.this),
                            getProductDesc(ZeroPayActivity.this),getCallbackUrl(ZeroPayActivity.this),getAttach(ZeroPayActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(ResultCode rechargeResult) {
                super.onPostExecute(rechargeResult);
                // Dismissal is wrapped so that an exception from it cannot stop the listener from
                // hearing the outcome.
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rechargeResult != null && rechargeResult.code == 11 ) {
                    ChargePage.chargeSucceeded = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = money;
                    info.msg = "支付成功";
                    ChargeActivity.listener.paymentSuccess(info);
                    setResult(11);
                    finish();
                } else {
                    String msg = "服务端异常请稍后重试！";
                    if(rechargeResult != null) {
                        msg = rechargeResult.msg;
                    }
                    Toast.makeText(ZeroPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    ChargePage.chargeSucceeded = false;
                    PaymentErrorMsg info = new PaymentErrorMsg();
                    info.msg = "支付失败";
                    info.money = money;
                    ChargeActivity.listener.paymentError(info);
                    setResult(11);
                    finish();
                }


            }
        }.execute();
    }

    /**
     * 代金券支付
     */
    public void exchangeCoupon() {
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            public ResultCode doInBackground(Void... params) {
                // Coupon request with type "djq"; the discount is sent as text, e.g. 0.8 becomes
                // "0.8", and money goes last.
                return SdkApiClient.getInstance(ZeroPayActivity.this).payTtbOrDjq(
                        discount + "",cid,"djq", paymoney,PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei").equals("")?
                                WancmsSDKAppService.deviceMsg.imeil:PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei")
                        ,WancmsSDKAppService.appId,WancmsSDKAppService.agentId,WancmsSDKAppService.userInfo.username,
                        WancmsSDKAppService.userInfo.trumpetusername,getRoleId(ZeroPayActivity.this),getServerId(ZeroPayActivity.this),WancmsSDKAppService.gameId,getProductName(ZeroPayActivity.this),
                        getProductDesc(ZeroPayActivity.this),getAttach(ZeroPayActivity.this),getCallbackUrl(ZeroPayActivity.this),money
                        );
            }

            @Override
            public void onPostExecute(ResultCode result) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success here is code 1, not 11. On failure, only code -34 shows the server
                // message in a toast, and the listener gets the server's code and message instead
                // of fixed text.
                if (result != null && result.code == 1) {
                    ChargePage.chargeSucceeded = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = money;
                    info.msg = "代金券充值成功";
                    ChargeActivity.listener.paymentSuccess(info);
                    setResult(11);
                    finish();
                } else {
                    if (result.code == -34) {
                        Toast.makeText(ZeroPayActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                    }
                    ChargePage.chargeSucceeded = false;
                    PaymentErrorMsg info = new PaymentErrorMsg();
                    info.code = result.code;
                    info.msg = result.msg;
                    info.money = money;
                    ChargeActivity.listener.paymentError(info);
                    setResult(11);
                    finish();
                }
                super.onPostExecute(result);
                finish();
            }
        }.execute();
    }
    public void rechargePlatformCoin() {
        Intent it = getIntent();
        // money becomes ten times the "money" extra, e.g. 6.0 gives 60.0. That value is both sent
        // in the request and reported to the listener.
        money = it.getDoubleExtra("money", 0.0)*Double.valueOf(10.0);
        // Dismissed at the start of onPostExecute, whichever way the request ends.
        LoadingDialog.show(ZeroPayActivity.this, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                // Request of type "ptb", led by payType, which is "1" whenever this path is
                // reached from initFromIntent, since only id 1 selects it.
                return SdkApiClient.getInstance(ZeroPayActivity.this).payTtbOrZyb(getPayType(ZeroPayActivity.this),"ptb",paymoney,
                        getDiscount(ZeroPayActivity.this),money,PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei").equals("")?
                                WancmsSDKAppService.deviceMsg.imeil:PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei")
                        ,WancmsSDKAppService.appId,WancmsSDKAppService.agentId,WancmsSDKAppService.userInfo.username,
                        WancmsSDKAppService.userInfo.trumpetusername,getRoleId(ZeroPayActivity.this),getServerId(ZeroPayActivity.this),WancmsSDKAppService.gameId,getProductName(ZeroPayActivity.this),
                        getProductDesc(ZeroPayActivity.this),getAttach(ZeroPayActivity.this),getCallbackUrl(ZeroPayActivity.this),cid
                );
            }

            @Override
            public void onPostExecute(ResultCode rechargeResult) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same rule as exchangeCoupon: code 1 is success, and code -34 additionally shows
                // the server message.
                if (rechargeResult != null && rechargeResult.code == 1 ) {
                    ChargePage.chargeSucceeded = true;
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = money;
                    info.msg = "平台币充值成功";
                    ChargeActivity.listener.paymentSuccess(info);
                    setResult(11);
                    finish();
                } else {
                    if (rechargeResult.code == -34) {
                        Toast.makeText(ZeroPayActivity.this, rechargeResult.msg, Toast.LENGTH_SHORT).show();
                    }
                    ChargePage.chargeSucceeded = false;
                    PaymentErrorMsg info = new PaymentErrorMsg();
                    info.code = rechargeResult.code;
                    info.msg = rechargeResult.msg;
                    info.money = money;
                    ChargeActivity.listener.paymentError(info);
                    setResult(11);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * 微信预支付订单
     */
    public void prepayLocalOrder() {
        // Set on the UI thread before the task starts, so getOrderNo in the background call reads
        // this number.
        orderNo = generateOrderNo();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                ResultCode result = null;
                try {
                    // payWxH5 request with channel "wx", cid right after paymoney, and the order
                    // number set above.
                    result= SdkApiClient.getInstance(ZeroPayActivity.this).payWxH5("wx",paymoney,
                            cid,WancmsSDKAppService.userInfo.username,WancmsSDKAppService.userInfo.trumpetusername,
                            getRoleId(ZeroPayActivity.this),getServerId(ZeroPayActivity.this),getDiscount(ZeroPayActivity.this), money,
                            WancmsSDKAppService.gameId,getOrderNo(ZeroPayActivity.this),
                            PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei").equals("")?
                                    WancmsSDKAppService.deviceMsg.imeil:PreferenceStore.getInstance(ZeroPayActivity.this).getValue("imei")
                            ,WancmsSDKAppService.appId,WancmsSDKAppService.agentId,WancmsSDKAppService.userInfo.username,
                            getProductDesc(ZeroPayActivity.this),getCallbackUrl(ZeroPayActivity.this),getAttach(ZeroPayActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(ResultCode result) {
                super.onPostExecute(result);

                // Success is judged by the Msg field equalling "11" rather than by code, and
                // neither branch here sets ChargePage.chargeSucceeded.
                if (result != null && result.Msg.equals("11")) {
                    Logger.msg("本地服务器返回数据：：：：："+result.msg);
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = money;
                    info.msg = "支付成功";
                    ChargeActivity.listener.paymentSuccess(info);
                    setResult(11);
                    finish();
                } else {
                    // Shown only when no result came back; otherwise the server's msg replaces it.
                    String msg="本地服务器错误,生成预支付订单失败";
                    if(result!=null) {
                        msg = result.msg;
                    }
                    Toast.makeText(ZeroPayActivity.this,msg,Toast.LENGTH_SHORT ).show();
                    PaymentErrorMsg info = new PaymentErrorMsg();
                    info.msg="支付失败";
                    info.money=ZeroPayActivity.this.money;
                    ChargeActivity.listener.paymentError(info);
                    setResult(11);
                    finish();
                }
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is looked up by name through MResource at run time.
        setContentView(MResource.getIdByName(ZeroPayActivity.this,"layout","activity_zero_pay"));
        // Starts the payment straight away, so the request goes out with no user step in between.
        initFromIntent();

    }

}
