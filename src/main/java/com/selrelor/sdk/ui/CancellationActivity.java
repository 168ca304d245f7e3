/*
 * Lets the logged-in user ask for their account to be disabled. The submit button sends the
 * request only when the disclaimer is agreed and the password field is non-empty.
 * requestCancellation calls SdkApiClient.disableUser on a background task and parses the JSON
 * reply: code 1 sets result 200 and closes the screen, any other code toasts the server's msg. The
 * agreed flag and the agreeIcon image are kept in step by the icon's click listener, and a second
 * link opens the disclaimer page in FloatWebActivity.
 */
package com.selrelor.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.floatwindow.FloatWebActivity;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.SdkApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CancellationActivity extends BaseActivity {
    public TextView usernameView;  // 用户名展示View
    /**
     * Starts true, so a user who never touches the icon can submit straight away.
     */
    public boolean agreed = true; // 是否已经同意免责声明
    public ImageView agreeIcon;
    public EditText passwordField;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this,"layout","activity_cancellation"));
        // The listener reads passwordField, which is assigned later in onCreate; this works
        // because clicks are only delivered after onCreate has returned.
        findViewById(MResource.getIdByName(this,"id","sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreed) {
                    Toast.makeText(CancellationActivity.this, "请先同意免责声明", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only an exactly empty string is rejected; a password of spaces is sent as typed.
                if (passwordField.getText().toString().equals("")) {
                    Toast.makeText(CancellationActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                requestCancellation(passwordField.getText().toString());
            }
        });
        usernameView = (TextView) findViewById(MResource.getIdByName(this,"id","username"));
        usernameView.setText("输入"+WancmsSDKAppService.userInfo.username+"的账号密码。");
        passwordField = (EditText) findViewById(MResource.getIdByName(this,"id","psw"));
        findViewById(MResource.getIdByName(this,"id","web_jump")).setOnClickListener(new View.OnClickListener() {  // 点击 "免责声明" 时的交互
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CancellationActivity.this,FloatWebActivity.class);
                intent.putExtra("title","免责声明");
                intent.putExtra("url","http://api.sdkhost.example/sdkapicoupon/agreement/rule");
                startActivity(intent);
            }
        });
        findViewById(MResource.getIdByName(this,"id","back_image")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        agreeIcon = (ImageView) findViewById(MResource.getIdByName(this,"id","iv_agree"));
        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the drawable so the icon matches the new
                // state.
                if (agreed) {    // 已经同意
                    agreed = false;
                    agreeIcon.setImageResource(MResource.getIdByName(CancellationActivity.this,"drawable","wancms_corner_square"));
                } else {
                    agreed = true;
                    agreeIcon.setImageResource(MResource.getIdByName(CancellationActivity.this,"drawable","wancms_crossout"));
                }
            }
        });
    }

    public final void requestCancellation(final String password) {
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                // Runs off the main thread and returns the raw reply string, or null.
                return SdkApiClient.getInstance(CancellationActivity.this).disableUser(password);
            }

            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // A null reply shows nothing and leaves the screen open.
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            // setResult must come before finish so the caller receives 200.
                            setResult(200);
                            CancellationActivity.this.finish();
                            Toast.makeText(CancellationActivity.this, "已提交请等待审核", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CancellationActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {}
            }
        }.execute();
    }
}
