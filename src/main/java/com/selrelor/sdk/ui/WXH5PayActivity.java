/*
 * Runs one WeChat H5 payment inside a WebView and reports the outcome to the caller through
 * setResult. onCreate reads the order fields from the Intent, makes a trade number and sets up the
 * WebView client. Only then does it call submitPayOrder, which asks the server for a pay URL in
 * the background. On success that URL is loaded with an extra Referer header. The WebView client
 * closes the page with 200 or 300 when certain URLs start or finish loading, and hands links that
 * are not http(s) to other apps. The back key, the back and cancel views, and a second onResume
 * all close the page with 300.
 */
package com.selrelor.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.domain.PaymentCallbackInfo;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.util.LoadingDialog;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.PreferenceStore;
import com.selrelor.sdk.util.SdkApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class WXH5PayActivity extends BaseActivity implements View.OnClickListener{

    public WebView webView;
    public String payId, couponId, username, productName, productDesc, callbackUrl, attach;
    public String tradeNo;
    /**
     * Filled from the Intent in onCreate; each of these reads as 1 when its extra is missing.
     */
    public double price, discount, costPrice;
    public String payType;
    public String roleId;
    public String serverId;
    public PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
    public TextView backView;
    public ImageView cancelView;
    public TextView titleView;
    /**
     * Counts onResume calls. The first call comes while the page opens; onResume closes the page
     * when the count is already 1.
     */
    public int resumeCount = 0;

    public static WebView getWebView(WXH5PayActivity activity) {
        return activity.webView;
    }

    public static String getPayType(WXH5PayActivity activity) {
        return activity.payType;
    }

    public static String getProductName(WXH5PayActivity activity) {
        return activity.productName;
    }

    public static String getProductDesc(WXH5PayActivity activity) {
        return activity.productDesc;
    }

    public static String getCallbackUrl(WXH5PayActivity activity) {
        return activity.callbackUrl;
    }

    public static String getAttach(WXH5PayActivity activity) {
        return activity.attach;
    }

    public static double getPrice(WXH5PayActivity activity) {
        return activity.price;
    }

    public static String getCouponId(WXH5PayActivity activity) {
        return activity.couponId;
    }

    public static String getUsername(WXH5PayActivity activity) {
        return activity.username;
    }

    public static String getRoleId(WXH5PayActivity activity) {
        return activity.roleId;
    }

    public static String getServerId(WXH5PayActivity activity) {
        return activity.serverId;
    }

    public static double getDiscount(WXH5PayActivity activity) {
        return activity.discount;
    }

    public static double getCostPrice(WXH5PayActivity activity) {
        return activity.costPrice;
    }

    public static String getTradeNo(WXH5PayActivity activity) {
        return activity.tradeNo;
    }

    //生成本次交易订单号
    public final String generateTradeNo() {
        // nextInt(9999) yields 0 to 9998, and ran % 9000 + 1000 always gives a four-digit suffix
        // from 1000 to 9999. For example, 250 becomes 1250 and 9500 becomes 1500. The trade number
        // is the current milliseconds followed by those four digits.
        int ran = new Random().nextInt(9999);
        return "" + System.currentTimeMillis() + (ran % 9000 + 1000);
    }

    public final void submitPayOrder(){
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                // If the call throws, including from a null stored value in the device-id choice,
                // this stays null. onPostExecute then shows the local error message.
                ResultCode mResultCode = null;
                try {
                    Logger.msg(WXH5PayActivity.getPayType(WXH5PayActivity.this));
                    // The device id is the "imei" value kept in PreferenceStore, or
                    // WancmsSDKAppService.deviceMsg.imeil when that stored value is the empty
                    // string.
                    mResultCode = SdkApiClient.getInstance(WXH5PayActivity.this).payWxH5(WXH5PayActivity.getPayType(WXH5PayActivity.this),WXH5PayActivity.getPrice(WXH5PayActivity.this), WXH5PayActivity.getCouponId(WXH5PayActivity.this), WXH5PayActivity.getUsername(WXH5PayActivity.this), WancmsSDKAppService.userInfo.trumpetusername, WXH5PayActivity.getRoleId(WXH5PayActivity.this), WXH5PayActivity.getServerId(WXH5PayActivity.this), WXH5PayActivity.getDiscount(WXH5PayActivity.this), WXH5PayActivity.getCostPrice(WXH5PayActivity.this), WancmsSDKAppService.gameId, WXH5PayActivity.getTradeNo(WXH5PayActivity.this), PreferenceStore.getInstance(WXH5PayActivity.this).getValue("imei").equals("")?WancmsSDKAppService.deviceMsg.imeil:PreferenceStore.getInstance(WXH5PayActivity.this).getValue("imei"), WancmsSDKAppService.appId, WancmsSDKAppService.agentId, WXH5PayActivity.getProductName(WXH5PayActivity.this), WXH5PayActivity.getProductDesc(WXH5PayActivity.this), WXH5PayActivity.getCallbackUrl(WXH5PayActivity.this), WXH5PayActivity.getAttach(WXH5PayActivity.this));
                } catch (Exception e) {
                   e.printStackTrace();
                }
                return mResultCode;
            }

            @Override
            public void onPostExecute(ResultCode mResultCode) {
                super.onPostExecute(mResultCode);
                // Success means the Msg field equals "1". The data field is then loaded as the
                // page URL. Anything else shows a toast and leaves the page open.
                if (mResultCode != null && "1".equals(mResultCode.Msg)) {
                    // 显示支付界面
                    Logger.msg("本地服务器返回数据："+"："+"："+"："+"："+mResultCode.msg);
                    //跳转第三方支付链接
                    Map<String, String> extraHeaders = new HashMap<>();
                    // The header is sent only with this first load of the returned URL.
                    extraHeaders.put("Referer", "http://api.gamepay.example");
                    getWebView(WXH5PayActivity.this).loadUrl(mResultCode.data,extraHeaders);
                } else {
                    // A null result gets a fixed local message; otherwise the server's msg is
                    // shown.
                    String errorMsg = "";
                    if(mResultCode == null){
                        errorMsg = "本地服务器错误,生成预支付订单失败";
                    } else {
                        errorMsg = mResultCode.msg;
                    }
                    Toast.makeText(WXH5PayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    @Override
    public void onBackPressed() {
        // Reports 300 when the page is left with the back key; it is set before super finishes.
        setResult(300);
        super.onBackPressed();
        finish();
    }


    @Override
    public void onClick(View view){
        if(view.getId() == backView.getId()){
            setResult(300);
            finish();
        }
        if(view.getId() == cancelView.getId()){
            setResult(300);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MResource.getIdByName(getApplication(), "layout", "wancms_sdk_float_web"));

        Intent intent = getIntent();
        // A caller that leaves out price, discount or cost_price gets 1 for that value.
        price = intent.getDoubleExtra("price",1);
        discount = intent.getDoubleExtra("discount",1);
        costPrice = intent.getDoubleExtra("cost_price",1);
        payId = intent.getStringExtra("payid");
        username = intent.getStringExtra("username");
        productName = intent.getStringExtra("productname");
        couponId = intent.getStringExtra("cid");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        attach = intent.getStringExtra("attach");
        // The trade number is made once per page, so every field sent by submitPayOrder belongs to
        // this single order.
        tradeNo = generateTradeNo();
        // The pay type is always "wx" for this page.
        payType = "wx";
        //加入回调信息
        callbackInfo.msg = "这不是准确回调";
        // The callback amount is the cost price, not price, so it is 1 when cost_price was not
        // supplied.
        callbackInfo.money = costPrice;

        webView = (WebView)findViewById(MResource.getIdByName(getApplication(), "id", "wv_content"));
        backView = (TextView)findViewById(MResource.getIdByName(getApplication(), "id","tv_back"));
        cancelView = (ImageView)findViewById(MResource.getIdByName(getApplication(), "id","iv_cancel"));
        titleView = (TextView)findViewById(MResource.getIdByName(getApplication(), "id","tv_charge_title"));
        titleView.setText("充值");


        // JavaScript and DOM storage are turned on for the payment pages. Caching is off, so each
        // load comes from the network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            //非 http(s) 链接交给外部应用处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL that starts with neither http: nor https:, such as a custom app scheme,
                // is opened through an ACTION_VIEW Intent instead of in the WebView.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    catch(ActivityNotFoundException e){
                        // No app could handle the link, so the page shows a toast and closes
                        // without setting a result.
                        Toast.makeText(WXH5PayActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    // Returning true stops the WebView from trying to load the non-web link
                    // itself. Returning false lets http(s) links load as usual.
                    return true;
                }
                return false;
            }




            //onPageFinished
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Logger.msg("webViewfinish地址"+getWebView(WXH5PayActivity.this).getUrl());
                Logger.msg(String.valueOf(getWebView(WXH5PayActivity.this).getUrl().contains("queryordertz.asp")));
                // A finished page whose URL contains queryordertz.asp closes this page with result
                // 300 and a ChargeActivity Intent.
                if (getWebView(WXH5PayActivity.this).getUrl().contains("queryordertz.asp")) {
                    Logger.msg(String.valueOf(getWebView(WXH5PayActivity.this).getUrl().contains("queryordertz.asp")));

                    Intent intent=new Intent(WXH5PayActivity.this,ChargeActivity.class);
                    WXH5PayActivity.this.setResult(300, intent);
                    WXH5PayActivity.this.finish();

                }
                try {
                    // The loading dialog is dismissed after every page finishes. The catch covers
                    // the case where dismissing it throws.
                    LoadingDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            //onPageStarted
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    Logger.msg("webView地址" + getWebView(WXH5PayActivity.this).getUrl());
                    // A page that starts loading with either URL fragment closes this page with
                    // result 200. The try also catches the exception thrown when getUrl returns
                    // null.
                    if (getWebView(WXH5PayActivity.this).getUrl().contains("h5/cashierPay.htm")||getWebView(WXH5PayActivity.this).getUrl().contains("queryordertz.asp")) {
                        //返回ChargeActivity
                        Intent intent = new Intent(WXH5PayActivity.this, ChargeActivity.class);
                        WXH5PayActivity.this.setResult(200, intent);
                        WXH5PayActivity.this.finish();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            //shouldOverrideKeyEvent （键盘监听事件）
            @Override
            public boolean shouldOverrideKeyEvent(WebView view,
                                                  KeyEvent event){
                return super.shouldOverrideKeyEvent(view, event);
            }

            //onUnhandledKeyEvent
            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event){
                super.onUnhandledKeyEvent(view, event);
            }

            //onReceivedError （错误页面）
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            //onReceivedSslError，证书错误时按默认行为取消加载
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(webView, handler, error);
            }


        });

        // Called only after the WebView client is installed, so the pay URL loaded in
        // onPostExecute is already handled by the rules above.
        submitPayOrder();
        // Both views go to onClick, where each one closes the page with 300.
        backView.setOnClickListener(WXH5PayActivity.this);
        cancelView.setOnClickListener(WXH5PayActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setResult(300);
        WXH5PayActivity.this.finish();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        // Back goes back in the WebView while it has history, and closes the page with 300 after
        // that. Other keys leave the page open.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK){
            setResult(300);
            WXH5PayActivity.this.finish();
        }
        return false;

    }

    //第二次回到页面时关闭
    @Override
    public void onResume() {
        super.onResume();
        // The first onResume, which comes while the page opens, only raises the count from 0 to 1.
        // The next one, for example after returning from an app opened by
        // shouldOverrideUrlLoading, sees 1 and closes with 300.
        if (resumeCount == 1) {
            setResult(300);
            finish();
        }
        resumeCount++;
    }
}
