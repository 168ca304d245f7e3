/*
 * Hands a web payment off to JZWebPayActivity. readIntent copies the order from the activity's
 * launch intent and sets price to the discounted amount. pay, or a tap on valueView, checks the
 * network and then starts JZWebPayActivity for request code 200 with the order as extras; when
 * offline it shows the net_error string instead. pay forwards payType, orderId and the callback
 * URL, while the valueView path sends a fixed payid "29", an empty callback URL and no type.
 */
package com.selrelor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.NetworkImpl;

public class WebPayHelper extends BaseFragment implements View.OnClickListener{
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String orderId;
    public double price;
    public double discount = 1d;
    public Activity activity;
    public String payType;
    public String attach;

    /**
     * 确定支付，打开网页支付页面
     */
    public void pay() {
        // payType must be non-null because equals is called on it; any value other than "wx" takes
        // the else branch, which only logs.
        if (payType.equals("wx")) {
            Logger.msg("确定微信支付");
        } else {
            Logger.msg("确定支付宝支付");
        }
        if(!NetworkImpl.isNetWorkConneted(activity)){
            Toast.makeText(activity,context.getString(MResource.getIdByName(activity, "string", "net_error")),Toast.LENGTH_SHORT).show();
        }else{
            Intent intent=new Intent(activity,JZWebPayActivity.class);
            intent.putExtra("username",WancmsSDKAppService.userInfo.username);
            intent.putExtra("productname",productName);
            intent.putExtra("price",price);
            intent.putExtra("discount",discount);
            intent.putExtra("cost_price",amount);
            intent.putExtra("serverid",serverId);
            intent.putExtra("roleid",roleId);
            intent.putExtra("productdesc",productDesc);
            intent.putExtra("fcallbackurl",callbackUrl);
            intent.putExtra("attach",attach);
            intent.putExtra("type",payType);
            intent.putExtra("cid", cid);
            intent.putExtra("orderId", orderId);
            // Request code 200 is how the hosting activity's onActivityResult can recognise the
            // web payment's result.
            activity.startActivityForResult(intent,200);
        }
    }

    public void readIntent(Activity activity){
        this.activity=activity;
        this.context=activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        orderId = intent.getStringExtra("orderId");
        amount = intent.getDoubleExtra("money", 0d);//原价
        discountedAmount = intent.getDoubleExtra("paymoney", 1d);//折扣后价格
        discount = intent.getDoubleExtra("discount",1d);//折扣率
        cid = intent.getStringExtra("cid");
        // price mirrors discountedAmount, so the "price" extra is the discounted figure while
        // "cost_price" carries amount; money 10 and paymoney 8 send price 8 and cost_price 10.
        price = discountedAmount;
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        payType = intent.getStringExtra("type");
        attach = intent.getStringExtra("attach");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == infoView.getId()) {

        } else if (v.getId() == valueView.getId()) {
            Logger.msg("确定微信支付");
            if(!NetworkImpl.isNetWorkConneted(activity)){
                Toast.makeText(activity,context.getString(MResource.getIdByName(context, "string", "net_error")),Toast.LENGTH_SHORT).show();
            }else{
                Intent intent=new Intent(context,JZWebPayActivity.class);
                intent.putExtra("username", WancmsSDKAppService.userInfo.username);
                intent.putExtra("productname",productName);
                intent.putExtra("price",price);
                intent.putExtra("discount",discount);
                intent.putExtra("cost_price",amount);
                intent.putExtra("payid", "29");
                intent.putExtra("serverid",serverId);
                intent.putExtra("roleid",roleId);
                intent.putExtra("productdesc",productDesc);
                intent.putExtra("fcallbackurl","");
                intent.putExtra("attach",attach);
                intent.putExtra("cid", cid);
                // Unlike pay, this calls the startActivityForResult inherited from BaseFragment
                // rather than the one on activity.
                startActivityForResult(intent,200);
            }
        }
    }
}
