/*
 * Runs one Alipay payment for the charge flow. onCreate copies the order details from the
 * launching intent and calls requestPayInfo, which shows a loading dialog and asks SdkApiClient on
 * a background task for the pay string. When the server answers with code 1, startPayment hands
 * that string to the Alipay PayTask on TaskExecutor. The result map returns to the main thread
 * through handler as message 1000, which reports success or failure to the static
 * ChargeActivity.listener, sets ChargePage.chargeSucceeded, sets result 9 and closes the activity.
 */
package com.selrelor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.domain.PayResult;
import com.selrelor.sdk.domain.PaymentCallbackInfo;
import com.selrelor.sdk.domain.PaymentErrorMsg;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.util.LoadingDialog;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.PreferenceStore;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.util.TaskExecutor;
import com.selrelor.sdk.util.UConstants;
import com.selrelor.sdk.view.ChargePage;

import java.util.Map;
import java.util.Random;

public class AilipayActivity extends Activity {
	public String orderId;
	public Activity activity;
	public String roleId;
	public String serverId;
	public double money;
	/**
	 * Default of 1.0 holds only until onCreate overwrites it with the discount extra, which falls
	 * back to the same 1.0.
	 */
	public double discount = 1.0;
	/**
	 * Filled from the paymoney extra in onCreate, falling back to 1.0 when absent, while money
	 * falls back to 0.0; this is the amount passed to payHaibeifu as the pay amount.
	 */
	public double payAmount; //最终支付金额
	public double payMoney; //最终支付金额
	public String productName;
	public String productDesc;
	public String callbackUrl;
	public String attach;
	/**
	 * onCreate replaces this with the cid extra, so it becomes null when the intent carries no
	 * cid.
	 */
	public String couponId="0";

	/**
	 * Built on the thread that constructs the activity, so handleMessage runs there even though
	 * the payment itself runs on a worker thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				// msg.obj is the map returned by payV2 in startPayment; the cast is unchecked.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (resultStatus.equals("9000")) {

					ChargePage.chargeSucceeded = true;

					PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
					// The callback carries the original money field, not payAmount, so a
					// discounted charge still reports the undiscounted amount.
					callbackInfo.money = money;
					callbackInfo.msg = "支付成功";
					ChargeActivity.listener.paymentSuccess(callbackInfo);
		        } else {
		        	ChargePage.chargeSucceeded = false;
		            //判断resultStatus 为非"9000"则代表可能支付失败
					PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
					paymentErrorMsg.msg = "支付失败";
					paymentErrorMsg.money = money;
					ChargeActivity.listener.paymentError(paymentErrorMsg);
				}

				AilipayActivity.this.setResult(9);
				activity.finish();

				if (UConstants.isdebug) {

				}
		    }

		}
	};

	/**
	 * nextInt(9999) gives 0 to 9998, the modulo folds that into 0 to 8999 and adding 1000 makes a
	 * four-digit suffix, e.g. 9500 becomes 500 then 1500, appended to the current millisecond
	 * time.
	 */
	public final String createOrderId() {
		Random random = new Random();
		int i = random.nextInt(9999);

		i = i%9000;
		i = 1000+i;
		return System.currentTimeMillis()+""+i;
	}

	public final void startPayment(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// payV2 blocks until the Alipay flow returns, which is why this runnable must not
				// run on the main thread.
				Map<String, String> result = alipay.payV2(payInfo, true);
				result.toString();
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		try {
			// Only a failure to submit the runnable is caught here; an exception thrown inside run
			// is not.
			TaskExecutor.getInstance().execute(payRunnable);
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(activity,"支付失败"+e,Toast.LENGTH_SHORT).show();
		}
	}


	public void requestPayInfo() {
		LoadingDialog.show(activity, "正在努力的加载...");
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			public ResultCode doInBackground(Void... params) {
				// A fresh order id is made for every request and kept in orderId.
				orderId = AilipayActivity.this.createOrderId();
				ResultCode info = null;
				try {
					// The device id is the stored imei preference unless it is an empty string, in
					// which case deviceMsg.imeil is sent; any exception leaves info null, which
					// onPostExecute reports as a server error.
					info = SdkApiClient.getInstance(activity).payHaibeifu("zfb", payAmount, couponId, WancmsSDKAppService.userInfo.username, WancmsSDKAppService.userInfo.trumpetusername, roleId, serverId, discount, money, WancmsSDKAppService.gameId, orderId, PreferenceStore.getInstance(activity).getValue("imei").equals("")?WancmsSDKAppService.deviceMsg.imeil:PreferenceStore.getInstance(activity).getValue("imei"), WancmsSDKAppService.appId, WancmsSDKAppService.agentId,productName,productDesc,callbackUrl,attach);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return info;
			}

			@Override
			public void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				try {
					LoadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only code 1 starts the payment; result.data is the string handed unchanged to
				// startPayment.
				if (result != null && result.code == 1) {
					try {
						String url = result.data;

						startPayment(url);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(activity, "支付方式为空请稍后重试！", Toast.LENGTH_SHORT).show();
					}

				} else {
					String msg;
					if (result == null) {
						msg = "服务端异常请稍后重试！";
					} else {
						msg = result.msg;
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "activity_ailipay"));
		activity = this;

		Intent intent = getIntent();
		roleId = intent.getStringExtra("roleid");
		serverId = intent.getStringExtra("serverid");
		money = intent.getDoubleExtra("money", 0.0);
		discount = intent.getDoubleExtra("discount", 1.0);
		payAmount = intent.getDoubleExtra("paymoney", 1.0);
		payMoney = payAmount;
		couponId = intent.getStringExtra("cid");
		productName = intent.getStringExtra("productname");
		productDesc = intent.getStringExtra("productdesc");
		callbackUrl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");



		requestPayInfo();
	}
}
