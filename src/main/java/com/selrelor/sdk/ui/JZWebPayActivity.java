/*
 * Runs a payment web page for a purchase whose order id and pay type arrive in the launching
 * Intent. onCreate copies the extras into fields and configures the WebView, then requestPrepay
 * asks the server, on a background thread, to create the order and loads the returned URL. On
 * success the text after "orderid=" in that URL is stored in WancmsSDKAppService.payOrderId.
 * WebViewClient callbacks close the screen with result 200 or 300 when the loaded URL reaches
 * certain pages, and back keys and the two header buttons close it with result 300.
 */
package com.selrelor.sdk.ui;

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
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.PreferenceStore;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.util.LoadingDialog;

public class JZWebPayActivity extends BaseActivity implements View.OnClickListener {
    public WebView webView;
    public TextView titleView;
    public TextView backButton;
    public ImageView cancelButton;
    public PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
    public String accountName, productDesc, callbackUrl, attach, couponId;
    public double price;//充值价格
    public String username, roleId, serverId;//用户名、角色ID、区服ID
    public double discount, costPrice;//折扣、成本价
    /**
     * Taken as-is from the type extra and sent as the pay type of the order request.
     */
    public String type;
    /**
     * Supplied by the caller in the orderId extra rather than generated on this screen, so the
     * same id is sent each time this screen starts with that Intent.
     */
    public String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(),
                "layout", "wancms_sdk_float_web"));
        Intent intent = getIntent();
        // Missing numeric extras default to 1.0, not 0.
        price = intent.getDoubleExtra("price", 1.0);
        discount = intent.getDoubleExtra("discount", 1.0);
        costPrice = intent.getDoubleExtra("cost_price", 1.0);
        username = intent.getStringExtra("username");
        // accountName is read from the same username extra as username.
        accountName = intent.getStringExtra("username");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        attach = intent.getStringExtra("attach");
        couponId = intent.getStringExtra("cid");
        orderId = intent.getStringExtra("orderId");
        type = intent.getStringExtra("type");
        callbackInfo.msg = "这不是准确回调";
        // The placeholder callback carries costPrice as its money; e.g. a cost_price of 6.0 gives
        // money 6.0, and a missing extra gives 1.0.
        callbackInfo.money = costPrice;
        webView = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "wv_content"));
        backButton = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_back"));
        cancelButton = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_cancel"));
        titleView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_charge_title"));
        titleView.setText("充值");
        webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性，允许执行js脚本
        webView.getSettings().setLoadsImagesAutomatically(true);                         //支持自动加载图片
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);                                  //不使用缓存
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    Logger.msg("webView地址" + webView.getUrl());
                    // Tests the WebView's current URL, not the url argument. A null URL throws
                    // inside the try and is only logged. A match sets result 200 and closes the
                    // screen as soon as such a page starts loading.
                    if (webView.getUrl().contains("h5/cashierPay.htm") || webView.getUrl().contains("queryordertz.asp")) {
                        Intent in = new Intent(JZWebPayActivity.this, ChargeActivity.class);
                        setResult(200, in);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.msg("webViewfinish地址" + webView.getUrl());
                Logger.msg(webView.getUrl().contains("queryordertz.asp") + "");
                // Reaching the end of a queryordertz.asp page sets result 300 and closes the
                // screen.
                if (webView.getUrl().contains("queryordertz.asp")) {
                    Logger.msg(webView.getUrl().contains("queryordertz.asp") + "");
                    Intent in = new Intent(JZWebPayActivity.this, ChargeActivity.class);
                    setResult(300, in);
                    finish();
                }
                try {
                    // Dismisses the loading dialog after every page load; any error from the
                    // dialog is only logged.
                    LoadingDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // Any scheme other than http: or https: goes to the system with ACTION_VIEW and
                // returns true, so the WebView does not load it. If no app accepts it, the
                // exception is swallowed and the link is still consumed.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                    } catch (Exception e) {
                    }
                    ret = true;
                }
                return ret;
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                super.onUnhandledKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 默认处理会取消加载证书无效的页面
                super.onReceivedSslError(view, handler, error);
            }
        });

        // The request runs in the background, and its URL is loaded only in onPostExecute, after
        // this client is installed.
        requestPrepay();//生成平台订单
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 生成平台订单
     */
    public final void requestPrepay() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                // Stays null when the request throws, which onPostExecute reports with its default
                // error text.
                ResultCode resultCode = null;
                try {
                    Logger.msg(type);
                    // The device id comes from the stored "imei" preference. deviceMsg.imeil is
                    // used only when that stored value is empty.
                    resultCode = SdkApiClient
                            .getInstance(JZWebPayActivity.this)
                            .createJZOrder(type, price,
                                    username, WancmsSDKAppService.userInfo.trumpetusername,
                                    roleId, serverId,
                                    discount, costPrice, WancmsSDKAppService.appId, orderId,
                                    PreferenceStore.getInstance(JZWebPayActivity.this).getValue("imei").equals("") ? WancmsSDKAppService.deviceMsg.imeil : PreferenceStore.getInstance(JZWebPayActivity.this).getValue("imei"),
                                    WancmsSDKAppService.gameId, WancmsSDKAppService.agentId, accountName, productDesc, callbackUrl, attach, couponId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultCode;
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Only code 1 counts as success. Otherwise the server's msg is shown, or the fixed
                // error text when there was no result.
                if (resultCode != null
                        && resultCode.code == 1) {
                    // data must contain "orderid=", or indexing [1] throws. Everything after the
                    // first occurrence is kept; e.g. "...?orderid=123" stores "123".
                    WancmsSDKAppService.payOrderId = resultCode.data.split("orderid=")[1];
                    Logger.msg("本地服务器返回数据：：：：：" + resultCode.msg);
                    webView.loadUrl(resultCode.data);
                } else {
                    String str = "本地服务器错误,生成预支付订单失败";
                    if (resultCode != null) {
                        str = resultCode.msg;
                    }
                    Toast.makeText(JZWebPayActivity.this, str, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        // Releases the WebView before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
        setResult(300);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes back in the WebView while it has history, and closes the screen after that.
        // Other keys leave the screen open.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(300);
            finish();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // setResult comes before super.onBackPressed, which finishes the activity by default, so
        // the caller still receives 300.
        setResult(300);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Both the back text and the cancel image close the screen with result 300; comparing ids
        // lets one listener serve both views.
        if (view.getId() == backButton.getId()) {
            setResult(300);
            finish();
        }

        if (view.getId() == cancelButton.getId()) {
            setResult(300);
            finish();
        }
    }
}
