/*
 * Runs a payment web page for one in-game purchase. onCreate reads the order details from the
 * launching Intent, generates a local order number, picks the pay type from payid and configures
 * the WebView. requestPrepay then asks the server, on a background thread, to create the order and
 * loads the returned URL. WebViewClient callbacks watch the loaded URL and close the screen with
 * result 200 or 300 when it reaches certain pages, while back keys and the two header buttons
 * close it with result 300. The Intent values, the order number and the views live in fields that
 * the background task and the callbacks read.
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

import java.util.Random;

public class HaiBeiWebPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 支付方式：zfb（支付宝支付）wx（微信支付）
     */
    public String payType;

    /**
     * 价格
     */
    public double price;

    public String username;

    public String roleId, serverId;

    public double discount, costPrice;
    public WebView webView;
    public TextView titleView;
    /**
     * payId comes from the payid extra and only selects payType; orderNo is generated once in
     * onCreate and sent with the order request.
     */
    public String payId, orderNo;
    public TextView backButton;
    public ImageView cancelButton;
    /**
     * Given only a placeholder message and zero money in onCreate.
     */
    public PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
    public String accountName, productDesc, callbackUrl, attach, couponId;

    /**
     * 生成订单号：当前时间戳加四位随机数
     */
    public final String generateOrderId() {
        Random random = new Random();
        // nextInt(9999) yields 0..9998, the modulo folds that into 0..8999 and adding 1000 gives
        // 1000..9999, so the suffix always has four digits; e.g. a draw of 9500 gives 9500 % 9000
        // + 1000 = 1500.
        int randomNum = random.nextInt(9999) % (9000) + 1000;
        // The millisecond count and the four-digit suffix are joined with no separator, so ids
        // made in the same millisecond differ only by the random suffix.
        return System.currentTimeMillis() + "" + randomNum;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(),
                "layout", "wancms_sdk_float_web"));
        Intent intent1 = getIntent();
        // Missing numeric extras default to 1.0, not 0.
        price = intent1.getDoubleExtra("price", 1.0);
        discount = intent1.getDoubleExtra("discount", 1.0);
        costPrice = intent1.getDoubleExtra("cost_price", 1.0);
        payId = intent1.getStringExtra("payid");
        username = intent1.getStringExtra("username");
        // accountName is read from the same username extra as username, so the request sends the
        // same value twice.
        accountName = intent1.getStringExtra("username");
        productDesc = intent1.getStringExtra("productdesc");
        callbackUrl = intent1.getStringExtra("fcallbackurl");
        roleId = intent1.getStringExtra("roleid");
        serverId = intent1.getStringExtra("serverid");
        attach = intent1.getStringExtra("attach");
        couponId = intent1.getStringExtra("cid");
        // Generated on every onCreate, so a recreated activity sends a new order number.
        orderNo = generateOrderId();
        // The payid extra must be present, since a null value throws here. Only the exact string
        // "15" selects zfb; any other value, including an empty one, selects wx.
        if (payId.equals("15")) {
            payType = "zfb";//支付宝
        } else {
            payType = "wx";//微信
        }
        callbackInfo.msg = "这不是准确回调";
        callbackInfo.money = 0;
        webView = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "wv_content"));
        backButton = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_back"));
        cancelButton = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_cancel"));
        titleView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_charge_title"));
        titleView.setText("充值");
        webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性，允许执行js脚本
        webView.getSettings().setLoadsImagesAutomatically(true);                         //支持自动加载图片
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);                                  //不使用缓存
        // DOM storage lets the payment page keep data in localStorage and sessionStorage.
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
                        Intent intent = new Intent(HaiBeiWebPayActivity.this, ChargeActivity.class);
                        setResult(200, intent);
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
                    Intent in = new Intent(HaiBeiWebPayActivity.this, ChargeActivity.class);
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
                // Any scheme other than http: or https: is handed to the system with ACTION_VIEW
                // so another app can open it, and returning true keeps the WebView from loading
                // it. If no app accepts it, the exception is swallowed and the link is still
                // consumed. http and https links return false and load in the WebView.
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

        // The request runs in the background and its URL is loaded only in onPostExecute, after
        // the client above has been installed.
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
                    Logger.msg(payType);
                    // The device id comes from the stored "imei" preference. deviceMsg.imeil is
                    // used only when that stored value is empty.
                    resultCode = SdkApiClient
                            .getInstance(HaiBeiWebPayActivity.this)
                            .createHaiBeiOrder(payType, price,
                                    username, WancmsSDKAppService.userInfo.trumpetusername,
                                    roleId, serverId,
                                    discount, costPrice, WancmsSDKAppService.appId, orderNo,
                                    PreferenceStore.getInstance(HaiBeiWebPayActivity.this).getValue("imei").equals("") ? WancmsSDKAppService.deviceMsg.imeil : PreferenceStore.getInstance(HaiBeiWebPayActivity.this).getValue("imei"),
                                    WancmsSDKAppService.gameId, WancmsSDKAppService.agentId, accountName, productDesc, callbackUrl, attach, couponId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultCode;
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Only code 1 counts as success, and data is then the page URL loaded into the
                // WebView. Otherwise the server's msg is shown, or the fixed error text when there
                // was no result at all.
                if (resultCode != null
                        && resultCode.code == 1) {
                    Logger.msg("本地服务器返回数据：：：：：" + resultCode.msg);
                    webView.loadUrl(resultCode.data);
                } else {
                    String str = "本地服务器错误,生成预支付订单失败";
                    if (resultCode != null) {
                        str = resultCode.msg;
                    }
                    Toast.makeText(HaiBeiWebPayActivity.this, str, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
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
