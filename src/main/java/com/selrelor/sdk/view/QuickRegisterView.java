/*
 * Builds the quick-register form from a layout looked up by name through MResource and wires up
 * its eye toggle, agreement checkbox, agreement link and submit button. Submit starts RegisterTask
 * only once the agreement is ticked and both fields are non-empty. RegisterTask registers through
 * SdkApiClient on a background thread. On result code 1 it reports a register event and passes the
 * returned username and password to the LoginActivity.CredentialListener. The host shows
 * getRootView() and may prefill the fields with fillAccount.
 */
package com.selrelor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.floatwindow.FloatWebActivity;
import com.selrelor.sdk.ui.LoginActivity;
import com.selrelor.sdk.util.LoadingDialog;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.SdkApiClient;

/**
 * 快速注册页 需先同意用户协议
 */
public class QuickRegisterView {

    private Activity activity;
    private View rootView;
    private EditText usernameInput;
    private EditText passwordInput;
    /**
     * Starts false and flips on each checkbox tap; submit is refused while it is false.
     */
    private boolean privacyAgreed = false;
    private LoginActivity.CredentialListener listener;
    private ImageView agreeCheckBox;
    private ImageView eyeIcon;
    /**
     * Tracks which input type the password field has, starting hidden.
     */
    private boolean passwordVisible = false;
    private TextView agreementLink;
    private TextView submitButton;

    public QuickRegisterView(Activity activity, LoginActivity.CredentialListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Inflated with a null parent; the caller attaches the view returned by getRootView.
        rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_quick_register"), null);

        eyeIcon = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
        // This listener reads passwordInput, which is assigned a few lines later; that works
        // because a click can only come after the constructor has finished.
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    eyeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_eye_close"));
                    // Hides the text with the text class and password variation. The cursor is put
                    // back at the end, so typing continues after the last character.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = passwordInput.getText();
                    Selection.setSelection(etable, etable.length());
                } else {
                    eyeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_eye_open"));
                    passwordVisible = true;
                    // Shows the text using the visible-password variation alone.
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = passwordInput.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
        passwordInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_password"));

        usernameInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_username"));
        submitButton = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: agreement, then password, then username. A form with both
                // fields empty therefore reports the missing password first.
                if (!privacyAgreed) {
                    Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
                }else {
                    if(passwordInput.getText().toString().equals("")){
                        Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
                    }else if (usernameInput.getText().toString().equals("")){
                        Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
                    }else {
                        // The task reads both fields again when it runs.
                        new RegisterTask().execute();
                    }
                }
            }
        });
        agreeCheckBox = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyAgreed) {
                    privacyAgreed = false;
                    // The image shows the state: unticked here, ticked in the other branch.
                    agreeCheckBox.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_corner_square"));
                }else {
                    privacyAgreed = true;
                    agreeCheckBox.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_crossout"));
                }
            }
        });

        agreementLink = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in FloatWebActivity with the title "用户隐私协议" (user
                // privacy agreement) and a fixed URL.
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "用户隐私协议");
                intent.putExtra("url", "http://api.gameportal.example/sdkapicoupon/Agreement/xieyi");
                activity.startActivity(intent);
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Overwrites both fields without any checks.
     */
    public void fillAccount(String username, String password) {
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    private class RegisterTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... voids) {
            // The EditText contents are read on the background thread.
            return SdkApiClient.getInstance(activity).register(usernameInput.getText().toString(), passwordInput.getText().toString());
        }

        @Override
        protected void onPostExecute(ResultCode code) {
            super.onPostExecute(code);
            try {
                // Any exception from dismissing the dialog is printed and ignored, so the result
                // is still handled.
                LoadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (code != null) {
                // On code 1 the register event is reported first, then the listener gets the
                // username and password returned in the result, not the typed ones.
                if (code.code == 1) {
                    ConvertReportHelper.onEventRegister("register", true);
                    listener.onCredentials(code.username, code.password);
                } else {
                    // Any other code shows the server's message, or "参数错误" (parameter error) when
                    // the message is null.
                    String msg = code.msg == null ? "参数错误" : code.msg;
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result shows "服务器内部错误，请您联系客服" (internal server error, please contact
                // support).
                String msg = code != null ? code.msg : "服务器内部错误，请您联系客服";
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
