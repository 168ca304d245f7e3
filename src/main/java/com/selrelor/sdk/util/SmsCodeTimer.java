/*
 * Drives a resend-code button through a countdown. Each tick disables the button and shows the
 * remaining seconds, with the two-character label before the number in red. On finish the button
 * is enabled again with a retry label. Colors and backgrounds come from resources looked up by
 * name through MResource.
 */
package com.selrelor.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

/**
 * 获取验证码倒计时处理方法
 */
public class SmsCodeTimer extends CountDownTimer {
	
	public Context context;
	public Button button;
	
	public SmsCodeTimer(Context context, Button button, long millisInFuture,
			long countDownInterval)
	{
		super(millisInFuture,countDownInterval);
		this.context = context;
		this.button = button;
	}
	
	@Override
	public void onFinish()
	{
		button.setText("重新获取");
		button.setClickable(true);
		button.setBackgroundResource(MResource.getIdByName(context, "color", "gray4"));
	}
	
	@Override
	public void onTick(long millisUntilFinished)
	{
		button.setClickable(false);
		// Integer division truncates, so 59999 ms remaining shows 59.
		button.setText("剩余"+(millisUntilFinished / 1000)+"秒");
		button.setBackgroundResource(MResource.getIdByName(context, "color", "btn_identifycode_gray"));
		SpannableString span = new SpannableString(button.getText().toString());
		// the span needs a color value, not the resource id
		int red = context.getResources().getColor(MResource.getIdByName(context, "color", "red"));
		span.setSpan(new ForegroundColorSpan(red), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		button.setText(span);
	}

}
