/*
 * Collects order parameters from the host activity's intent, forwards them to AilipayActivity for
 * a result, and turns a payment-result map posted to mHandler into a success or failure report on
 * ChargeActivity.listener. launchAlipay must run before any result message arrives, because it
 * stores the activity the handler finishes and computes the discountedMoney the handler reports.
 */
package com.selrelor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.selrelor.sdk.domain.PayResult;
import com.selrelor.sdk.domain.PaymentCallbackInfo;
import com.selrelor.sdk.domain.PaymentErrorMsg;
import com.selrelor.sdk.view.ChargePage;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class AlipayPayHelper extends BaseFragment {
	public String productName, productDesc, fcallbackurl,attach;
	public double discountedMoney;
	public Activity activity;

	public double discount = 1.0;
	/**
	 * Acts only on what == 1000, whose obj must be a Map<String, String>, and ignores other codes.
	 * Either outcome sets ChargePage.chargeSucceeded, passes discountedMoney to the listener and
	 * finishes the stored activity.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:

				@SuppressWarnings("unchecked")
				final PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				// 获取交易状态码
				final String resultStatus = payResult.getResultStatus();
				// 状态码为9000则为支付成功，其他状态码表示支付失败
				if (resultStatus.equals("9000")) {
					ChargePage.chargeSucceeded = true;
					PaymentCallbackInfo info = new PaymentCallbackInfo();
					info.money = discountedMoney;
					info.msg = "支付成功";
					ChargeActivity.listener.paymentSuccess(info);
				} else {
					ChargePage.chargeSucceeded = false;
					PaymentErrorMsg info = new PaymentErrorMsg();
					info.msg = "支付失败";
					info.money = discountedMoney;
					ChargeActivity.listener.paymentError(info);
				}
				activity.finish();
				break;
			default:
				break;
			}
		}
	};
	public String serverId;
	public String roleId;

	/**
	 * Static accessors that take the helper explicitly and return its field.
	 */
	public static double getDiscountedMoney(AlipayPayHelper helper) {
		return helper.discountedMoney;
	}

	public static Activity getActivity(AlipayPayHelper helper) {
		return helper.activity;
	}

	public void launchAlipay(Activity mContext) {
		// Storing the caller here is what lets mHandler finish it once the result comes back.
		activity = mContext;
		Intent it = activity.getIntent();
		roleId = it.getStringExtra("roleid");
		serverId = it.getStringExtra("serverid");
		amount = it.getDoubleExtra("money", 0);
		discount = it.getDoubleExtra("discount", 1.0);
		discountedAmount = it.getDoubleExtra("paymoney", 1.0);
		// Discounted price rounded to two decimals: money 100 with discount 0.85 gives 85.0,
		// formatted as "85.00" and parsed back to 85.0. Locale.US keeps the separator a dot, so
		// Double.valueOf can parse the text.
		discountedMoney = amount * discount;
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		discountedMoney = Double.valueOf(df.format(discountedMoney));
		cid = it.getStringExtra("cid");
		productName = it.getStringExtra("productname");
		productDesc = it.getStringExtra("productdesc");
		fcallbackurl = it.getStringExtra("fcallbackurl");
		attach = it.getStringExtra("attach");
		Intent payIntent = new Intent(mContext, AilipayActivity.class);
		payIntent.putExtra("roleid",roleId);
		payIntent.putExtra("serverid",serverId);
		// The undiscounted amount is forwarded here, not discountedMoney, together with the
		// discount itself.
		payIntent.putExtra("money",amount);
		payIntent.putExtra("discount",discount);
		payIntent.putExtra("paymoney",discountedAmount);
		payIntent.putExtra("cid",cid);
		payIntent.putExtra("productname",productName);
		payIntent.putExtra("productdesc",productDesc);
		payIntent.putExtra("attach",attach);
		payIntent.putExtra("fcallbackurl",fcallbackurl);
		// Request code 200 marks this launch when its result returns to mContext.
		mContext.startActivityForResult(payIntent,200);
	}
}
