/*
 * Builds the phone login form: a phone number, an SMS code requested from the server, an agreement
 * toggle and a submit button that passes phone and code to a LoginActivity.CredentialListener.
 * Sending a code posts a JSON request in the background. On success it starts a 60-second
 * SmsCodeTimer bound to the send button. The agreed flag links the toggle to the submit check.
 */
package com.selrelor.sdk.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.floatwindow.FloatWebActivity;
import com.selrelor.sdk.ui.LoginActivity;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.util.SmsCodeTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginView {

  public PhoneLoginView(FragmentActivity act, LoginActivity.CredentialListener listener) {
    activity = act;
    this.listener = listener;
    view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_phone"), null);
    sendCodeButton = (Button) view.findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));
    codeInput = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "et_yzm"));
    phoneInput = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "et_phone"));
    passwordInput = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "et_password"));
    submitButton = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run in the order agreement, code, phone, so only the first failure is shown; the
        // code travels in the listener's second, password-shaped argument.
        if (!agreed) {
          Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
        } else if (codeInput.getText().toString().equals("")) {
          Toast.makeText(activity, "请输入手机的验证码", Toast.LENGTH_SHORT).show();
        } else if (phoneInput.getText().toString().equals("")) {
          Toast.makeText(activity, "请填写手机号", Toast.LENGTH_SHORT).show();
        } else {
          listener.onCredentials(phoneInput.getText().toString(), codeInput.getText().toString());
        }
      }
    });

    agreeIcon = (ImageView) view.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
    agreeIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // Same toggle as the password form: each tap flips agreed and swaps the checkbox image.
        if (agreed) {
          PhoneLoginView.this.agreed = false;
          agreeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_corner_square"));
        } else {
          PhoneLoginView.this.agreed = true;
          agreeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_crossout"));
        }
      }
    });

    agreementView = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
    agreementView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(activity, FloatWebActivity.class);
        intent.putExtra("title", "用户隐私协议");
        intent.putExtra("url", "http://api.sdkhost.example/sdkapicoupon/Agreement/xieyi");
        activity.startActivity(intent);
      }
    });

    sendCodeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only an empty phone is rejected; there is no format check before the request.
        if (phoneInput.getText().toString().equals("")) {
          Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
          return;
        }
        requestIdentifyCode(phoneInput.getText().toString());
      }
    });
  }

  public final void requestIdentifyCode(final String phone) {

    new AsyncTask<Void, Void, ResultCode>() {

      @Override
      public ResultCode doInBackground(Void... params) {
        // Keys b, z and c carry the phone, the app id and the constant "6". A JSON error is only
        // logged, and the possibly partial body is still sent.
        JSONObject paramsJson = new JSONObject();
        try {
          paramsJson.put("b", phone);
          paramsJson.put("z", WancmsSDKAppService.appId);
          paramsJson.put("c", "6");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return SdkApiClient.getInstance(activity).verifyYzm(paramsJson.toString());
      }

      @Override
      public void onPostExecute(ResultCode result) {
        super.onPostExecute(result);
        // Code 1 counts as success. Any other code toasts the server message, or a fallback text
        // when msg is null.
        if (result.code == 1) {
          // 60000 ms total in 1000 ms steps, i.e. 60 one-second ticks, with the send button handed
          // to the timer.
          SmsCodeTimer timer = new SmsCodeTimer(activity, sendCodeButton, 60000L, 1000L);
          timer.start();
          Toast.makeText(activity, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(activity, result.msg == null ? "参数错误" : result.msg, Toast.LENGTH_SHORT).show();
        }
      }
    }.execute();

  }

  public View getView() {
    return view;
  }

  public View view;

  public FragmentActivity activity;

  public Button sendCodeButton;

  public EditText codeInput;

  public EditText phoneInput;

  public EditText passwordInput;

  public boolean agreed = false;

  public ImageView agreeIcon;

  public TextView agreementView;

  public TextView submitButton;

  /**
   * Stored here, though the submit handler calls the constructor parameter directly.
   */
  public LoginActivity.CredentialListener listener;

}
