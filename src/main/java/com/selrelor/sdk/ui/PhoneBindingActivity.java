/*
 * Binds a phone number and password to the current session account. The user enters an
 * 11-character number, an SMS code and a password, and onClick checks them before BindPhoneTask
 * sends the binding. The code button checks only the number and runs SendCodeTask, which on
 * success starts a 60-second countdown on that button. Both tasks read the userInfo built in
 * onCreate, whose phone, password and code fields onClick fills from the inputs. The activity
 * finishes after any bind response or when cancel is pressed.
 */
package com.selrelor.sdk.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.domain.WancmsUserInfo;
import com.selrelor.sdk.util.LoadingDialog;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.util.SmsCodeTimer;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static reference set in onCreate and again in initViews. The click handler, toasts and both
     * tasks use it as their Context.
     */
    public static Activity currentActivity;

    // 是否显示密码
    public boolean pwdishow = false;

    public WancmsUserInfo userInfo;
    public EditText et_username, et_pwd, et_yzm;// 手机号，密码，验证码
    public ImageView iv_ishow;// 是否显示密码
    public Button btn_ingame, btn_yzm;// 绑定,获取验证码

    public Button btn_cancel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
        setContentView(MResource.getIdByName(this, "layout", "wancms_phonebinding"));
        currentActivity=this;
        userInfo = new WancmsUserInfo();
        // Only the username is copied from the session user. Phone, password and code are filled
        // in later by onClick.
        userInfo.username=WancmsSDKAppService.userInfo.username;
        initViews(currentActivity);
    }

    public void initViews(Activity context) {
        currentActivity=context;
        et_username = findViewById(MResource.getIdByName(context, "id", "et_username"));
        et_pwd = findViewById(MResource.getIdByName(context, "id", "et_pwd"));
        et_yzm = findViewById(MResource.getIdByName(context, "id", "et_yzm"));
        iv_ishow = findViewById(MResource.getIdByName(context, "id", "iv_pwdishow"));
        btn_ingame = findViewById(MResource.getIdByName(context, "id", "btn_game_in"));
        btn_yzm = findViewById(MResource.getIdByName(context, "id", "btn_get_identifycode"));
        btn_cancel=findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
        et_username.setOnClickListener(PhoneBindingActivity.this);
        et_yzm.setOnClickListener(PhoneBindingActivity.this);
        et_pwd.setOnClickListener(PhoneBindingActivity.this);
        iv_ishow.setOnClickListener(PhoneBindingActivity.this);
        btn_ingame.setOnClickListener(PhoneBindingActivity.this);
        btn_yzm.setOnClickListener(PhoneBindingActivity.this);
        btn_cancel.setOnClickListener(PhoneBindingActivity.this);
    }

    @Override
    public void onClick(View view) {
        // Checks run in order and stop at the first failure: empty phone, empty code, empty
        // password, phone length, then password length. Example: a 10-character phone gets the
        // length toast even if the password is valid.
        if (view.getId() == MResource.getIdByName(currentActivity, "id", "btn_game_in")) {
            String username = et_username.getText().toString().trim();
            String pwd = et_pwd.getText().toString().trim();
            // The pattern matches any ideograph in the range U+4E00 to U+9FA5. Finding one rejects
            // the phone or the password.
            Pattern p= Pattern.compile("[\u4e00-\u9fa5]");
            String yzm = et_yzm.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(currentActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(yzm)) {
                Toast.makeText(currentActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(currentActivity, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            } else if (username.length() != 11 || p.matcher(username).find()) {
                Toast.makeText(currentActivity, "11位手机号", Toast.LENGTH_SHORT).show();
                return;
            } else if (pwd.length() < 6 || pwd.length() > 12||p.matcher(pwd).find()) {
                Toast.makeText(currentActivity, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
                return;
            }

            // The inputs are copied into userInfo before the task starts, because BindPhoneTask
            // builds its JSON from these fields on the background thread.
            userInfo.phone=username;//手机号
            userInfo.password=pwd;
            userInfo.identifycode=yzm;//短信码
            //等待对话框
            LoadingDialog.show(currentActivity, "正在绑定手机号...");
            //绑定手机号
            new BindPhoneTask().execute();

        }
        // Toggles password visibility. After each inputType change the selection is set to the end
        // of the text, so the cursor stays after the last character.
        if (iv_ishow != null
                && view.getId() == iv_ishow.getId()) {
            if (pwdishow) {
                pwdishow = false;
                iv_ishow.setImageResource(MResource
                        .getIdByName(currentActivity, "drawable",
                                "wancms_eye_close"));
                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                Editable etable = et_pwd.getText();
                Selection.setSelection(etable, etable.length());
            } else {
                iv_ishow.setImageResource(MResource
                        .getIdByName(currentActivity, "drawable",
                                "wancms_eye_open"));
                pwdishow = true;
                et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                Editable etable = et_pwd.getText();
                Selection.setSelection(etable, etable.length());
            }
        }
        // The code request checks only the phone number. userInfo.phone is set before SendCodeTask
        // reads it through buildIdentifyJson.
        if (btn_yzm != null
                && view.getId()== btn_yzm.getId()) {
            final String username = et_username.getText().toString().trim();
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(currentActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            } else if (username.length() != 11 || p.matcher(username).find()){
                Toast.makeText(currentActivity, "手机号只能由11位数字组成", Toast.LENGTH_SHORT).show();
                return;
            }else{
                //获取手机号
                userInfo.phone=username;
            }
            // This second length check uses the raw, untrimmed text. A number with surrounding
            // spaces passes the trimmed check above but is stopped here.
            if(et_username.getText()==null || et_username.getText().toString().length()!=11){
                Toast.makeText(currentActivity, "手机号码为空或者非11位数字号码", Toast.LENGTH_SHORT).show();
            }else{
                //发送手机验证码
                new SendCodeTask().execute();
            }
        }

        if (btn_cancel!=null && view.getId()==btn_cancel.getId()){
            finish();
        }
    }

    /**
     * Sends the visitor-binding JSON built from userInfo. On the UI thread it dismisses the static
     * loading dialog, shows success or the server's msg (a generic parameter-error text when msg
     * is null), and finishes the activity in both cases.
     */
    public class BindPhoneTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        public ResultCode doInBackground(Void... params) {
            String bindVisitorJson = userInfo.buildVisitorBindingJson(currentActivity).toString();
            return SdkApiClient.getInstance(currentActivity).bindVisitor(bindVisitorJson);
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            try{
                LoadingDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }

            if(resultCode.code==1){
                Toast.makeText(currentActivity,"手机绑定成功!",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(currentActivity,resultCode.msg==null?"参数错误": resultCode.msg,Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /**
     * Requests an SMS code for userInfo.phone. Code 1 starts SmsCodeTimer on the code button for
     * 60000 ms with 1000 ms ticks; any other code shows the server's msg, or the parameter-error
     * text when it is null.
     */
    public class SendCodeTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        public ResultCode doInBackground(Void... params) {
            JSONObject identifyJson=userInfo.buildIdentifyJson();
            return SdkApiClient.getInstance(currentActivity).verifyYzm(identifyJson.toString());
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode.code==1){//获取验证码成功
                //倒计时
                SmsCodeTimer smsCodeTimer = new SmsCodeTimer(currentActivity, btn_yzm, 60000L, 1000L);
                smsCodeTimer.start();
                Toast.makeText(currentActivity,"获取验证码成功,请查看手机!",Toast.LENGTH_SHORT).show();
            }else{//获取失败
                Toast.makeText(currentActivity,resultCode.msg==null?"参数错误": resultCode.msg,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
