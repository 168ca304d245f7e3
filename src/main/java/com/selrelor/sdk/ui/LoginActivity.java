/*
 * Runs the SDK login screen. A radio group swaps one of four views (game box, account login, phone
 * login, quick register) into a single frame, and each input view hands credentials back through a
 * CredentialListener to startLogin. startLogin fills userInfo and runs LoginTask off the UI thread
 * behind a loading dialog the user cannot dismiss. On success the account is stored locally,
 * shared session state on WancmsSDKAppService is updated, and an optional real-name check runs;
 * then requestPopup decides whether a popup comes before returnToGame hands control to
 * TrumpetActivity. On creation it also prefills, or auto-logs in with, the latest stored account
 * and requests a guest account to prefill the register view.
 */
package com.selrelor.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.db.LocalAccountDb;
import com.selrelor.sdk.domain.DeviceMsg;
import com.selrelor.sdk.domain.FuliKefuResult;
import com.selrelor.sdk.domain.OnLoginListener;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.domain.WancmsUserInfo;
import com.selrelor.sdk.sideview.PopupDialog;
import com.selrelor.sdk.sideview.listener.PopupCloseListener;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.PreferenceStore;
import com.selrelor.sdk.util.RequestHelper;
import com.selrelor.sdk.util.ResultCallback;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.view.GameBoxLauncher;
import com.selrelor.sdk.view.LoadingDialog;
import com.selrelor.sdk.view.OrdinaryLoginView;
import com.selrelor.sdk.view.PhoneLoginView;
import com.selrelor.sdk.view.QuickRegisterView;
import com.selrelor.sdk.view.IdentifyDialog;
import com.wancms.tools.network.Encrypt;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    public FrameLayout contentFrame;
    public GameBoxLauncher gameBoxView;
    public PhoneLoginView phoneLoginView;
    public OrdinaryLoginView ordinaryLoginView;
    public QuickRegisterView registerView;
    public RadioGroup radioGroup;
    /**
     * True only while the third radio option (phone login view) is selected. LoginTask passes it
     * to the login call and uses it to decide whether a registration event is reported.
     */
    public boolean registerMode = false;
    /**
     * A fresh instance is built by each startLogin and read by LoginTask on the background thread.
     * On success this same object becomes WancmsSDKAppService.userInfo.
     */
    public WancmsUserInfo userInfo;
    public LoadingDialog loadingDialog;
    /**
     * Static, so it is not tied to one activity instance; returnToGame forwards it to
     * TrumpetActivity before launching it.
     */
    public static OnLoginListener loginListener;

    /**
     * Callback through which the phone, account and register views pass a username and password
     * back. initViews wires every one of them to startLogin.
     */
    public interface CredentialListener { void onCredentials(String username, String password); }

    /**
     * Sends the game id, agent id and logged-in username to the popup endpoint. Every outcome ends
     * in returnToGame: at once for a code other than "1" or a request error, or after the user
     * closes the PopupDialog. It reads WancmsSDKAppService.userInfo, so it must run only after a
     * successful login has set it.
     */
    public final void requestPopup() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("c", WancmsSDKAppService.gameId);
        params.put("b", WancmsSDKAppService.agentId);
        params.put("z", WancmsSDKAppService.userInfo.username);
        RequestHelper.getInstance().request("https://api.sdk.example/sdkapicoupon/Sdkpopup/index", params, new ResultCallback<FuliKefuResult>() {
            @Override
            public void onSuccess(FuliKefuResult result) {
                if ("1".equals(result.getCode())) {
                    new PopupDialog(LoginActivity.this, result.getData()).setCloseListener(new PopupCloseListener() {
                        @Override
                        public void onClose() {
                            returnToGame();
                        }
                    });
                } else {
                    returnToGame();
                }
            }

            @Override
            public void onError(Exception ex) {
                Logger.msg(ex.getLocalizedMessage());
                returnToGame();
            }
        });
    }

    /**
     * Every login path funnels through here: the view callbacks, the stored account and
     * onActivityResult. It fills a new WancmsUserInfo from device data and the given credentials,
     * shows a loading dialog and starts LoginTask.
     */
    public final void startLogin(String username, String password) {
        userInfo = new WancmsUserInfo();
        String imei = PreferenceStore.getInstance(this).getValue("imei");
        // A non-empty stored "imei" preference takes priority. Only when it is the empty string is
        // the device value from WancmsSDKAppService.deviceMsg used.
        userInfo.imeil = imei.equals("") ? WancmsSDKAppService.deviceMsg.imeil : PreferenceStore.getInstance(this).getValue("imei");
        userInfo.deviceinfo = WancmsSDKAppService.deviceMsg.deviceinfo;
        userInfo.agent = WancmsSDKAppService.agentId;
        userInfo.username = username;
        userInfo.password = password;
        LoginTask task = new LoginTask();
        loadingDialog = new LoadingDialog(this);
        // The user cannot cancel the loading dialog. It is closed only in LoginTask.onPostExecute,
        // so a second login cannot be started while one is running.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        task.execute();
    }

    /**
     * Runs the login request off the UI thread with the JSON built from userInfo and the current
     * registerMode. Back on the UI thread it drives the rest of the flow: update dialog, account
     * storage, session state, real-name check and popup.
     */
    public class LoginTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        public ResultCode doInBackground(Void... params) {
            JSONObject authJson = userInfo.buildJson(LoginActivity.this);
            return SdkApiClient.getInstance(LoginActivity.this).login(authJson.toString(), registerMode);
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            // Dismissed first, so every branch below, including the early return, leaves the
            // screen usable.
            loadingDialog.dismiss();
            super.onPostExecute(resultCode);
            if (resultCode != null) {
                // Code -100 opens a non-cancelable UpdateDialog with the server's qdurl and stops
                // here. Nothing is stored and no session state changes.
                if (resultCode.code == -100) {
                    AlertDialog dialog = new UpdateDialog(LoginActivity.this, resultCode.qdurl);
                    dialog.show();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    return;
                }
            }
            // The registration event is reported only when login succeeds while the phone login
            // view (registerMode true) is selected.
            if (registerMode && resultCode != null && resultCode.code == 1) {
                ConvertReportHelper.onEventRegister("phoneregister", true);

            }
            if (resultCode != null && resultCode.code == 1) {
                // 将用户名和密码存储
                if (!LocalAccountDb.getInstance(LoginActivity.this).hasUser(resultCode.username)) {
                    LocalAccountDb.getInstance(LoginActivity.this).saveUser(resultCode.username,resultCode.password, resultCode.logintime + "");
                }else{
                    LocalAccountDb.getInstance(LoginActivity.this).deleteUser(resultCode.username);
                    LocalAccountDb.getInstance(LoginActivity.this).saveUser(resultCode.username, resultCode.password, resultCode.logintime + "");
                }
                // The userInfo built by startLogin becomes the session user, but its username is
                // overwritten with the one from the server response.
                WancmsSDKAppService.userInfo = userInfo;
                WancmsSDKAppService.userInfo.username = resultCode.username;
                WancmsSDKAppService.severId = resultCode.severid;
                // nrz and frz are parsed as integers into the global real-name settings. lmit is
                // parsed into minorTimeLimit only when nrz is "2".
                WancmsSDKAppService.realNameType = Integer.valueOf(resultCode.nrz);
                WancmsSDKAppService.forceRealName = Integer.valueOf(resultCode.frz);
                if (resultCode.nrz.equals("2")) {
                    WancmsSDKAppService.minorTimeLimit = Double.valueOf(resultCode.lmit);
                }
                // The real-name dialog appears only when nrz is "0" and rz is "1"; any other
                // combination goes straight to fetchPopup. Example: with nrz "2", minorTimeLimit
                // is set and the dialog is skipped.
                if (resultCode.nrz.equals("0") && resultCode.rz.equals("1")) {
                    final IdentifyDialog identifyDialog = new IdentifyDialog(LoginActivity.this);
                    identifyDialog.setCanceledOnTouchOutside(false);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's text fields take
                    // input-method focus.
                    identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    identifyDialog.setView(new EditText(LoginActivity.this));
                    // Not cancelable, so the only ways out are the dialog's cancel callback or an
                    // ID check that returns code 1.
                    identifyDialog.setCancelable(false);
                    identifyDialog.show();
                    identifyDialog.setListener(new IdentifyDialog.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            identifyDialog.dismiss();
                            fetchPopup();
                        }

                        @Override
                        public void onConfirm(final String realName, final String idNumber) {
                            // An empty name or ID number shows a toast, sends no request and
                            // leaves the dialog open.
                            if (realName.equals("")) {
                                Toast.makeText(LoginActivity.this, "请填写真实姓名", Toast.LENGTH_LONG).show();
                            } else if (idNumber.equals("")) {
                                Toast.makeText(LoginActivity.this, "请填写身份证号", Toast.LENGTH_LONG).show();
                            } else {
                                // The ID check runs in its own background task, and the dialog
                                // stays open until the server answers with code 1.
                                new AsyncTask<Void, Void, ResultCode>() {
                                    @Override
                                    @SuppressLint("WrongThread")
                                    public ResultCode doInBackground(Void... params) {
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("i", WancmsSDKAppService.userInfo.username);
                                            json.put("r", realName);
                                            json.put("id", idNumber);
                                            json.put("g", WancmsSDKAppService.gameId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return SdkApiClient.getInstance(LoginActivity.this).idCheck(json.toString());
                                    }

                                    @Override
                                    public void onPostExecute(ResultCode resultCode) {
                                        super.onPostExecute(resultCode);
                                        if (resultCode == null) {
                                            Toast.makeText(LoginActivity.this, "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
                                        } else if (resultCode.code == 1) {
                                            identifyDialog.dismiss();
                                            // On success the server's values replace those set at
                                            // login. Here lmit is parsed whatever the value of
                                            // nrz.
                                            WancmsSDKAppService.realNameType = Integer.valueOf(resultCode.nrz);
                                            WancmsSDKAppService.forceRealName = Integer.valueOf(resultCode.frz);
                                            WancmsSDKAppService.minorTimeLimit = Double.valueOf(resultCode.lmit);
                                            fetchPopup();
                                        } else {
                                            // Any other code shows the server's data field and
                                            // leaves the dialog open for another attempt.
                                            Toast.makeText(LoginActivity.this, resultCode.data + "", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }.execute();
                            }
                        }
                    });
                } else {
                    fetchPopup();
                }

            } else {
                //avoid blowing up
                String promptMsg = "服务器内部错误，请您联系客服";
                // A null result keeps the generic message that asks the user to contact support;
                // otherwise the server's msg is shown. Either way the user stays on this screen.
                if (null != resultCode) {
                    promptMsg = resultCode.msg;
                }
                Toast.makeText(LoginActivity.this, promptMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only delegates to requestPopup. Both real-name dialog outcomes and the direct success path
     * call it.
     */
    @SuppressLint("StaticFieldLeak")
    public final void fetchPopup() {
        requestPopup();
    }

    /**
     * Reads the most recently stored account off the UI thread. A database exception is logged and
     * treated the same as having no stored account.
     */
    public final void loadSavedLogin() {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, WancmsUserInfo> task = new AsyncTask<Void, Void, WancmsUserInfo>() {
            @Override
            public WancmsUserInfo doInBackground(Void... params) {
                WancmsUserInfo wancmsUserInfo = null;
                try {
                    wancmsUserInfo = LocalAccountDb.getInstance(LoginActivity.this).getLatestAccount();
                }catch (Exception e){
                    Logger.msg("获取Sqilite错误:"+e.getMessage());
                    e.printStackTrace();
                }
                return wancmsUserInfo;
            }

            @Override
            public void onPostExecute(WancmsUserInfo wancmsUserInfo) {
                if (wancmsUserInfo != null) {
                    if (!TextUtils.isEmpty(wancmsUserInfo.username) && !TextUtils.isEmpty(wancmsUserInfo.password)) {
                        /*需要快速登录时，直接用上一次保存的账号登录*/
                        if (getIntent().getBooleanExtra("isShowQuikLogin",false)){
                            if (WancmsSDKAppService.skipAutoLogin){
                                WancmsSDKAppService.skipAutoLogin = false;
                            }else {
                                startLogin(wancmsUserInfo.username, wancmsUserInfo.password);
                            }
                        }
                        ordinaryLoginView.fillCredentials(wancmsUserInfo.username, wancmsUserInfo.password);
                    }
                }
                super.onPostExecute(wancmsUserInfo);
            }
        };
        task.execute();
    }

    /**
     * Asks the server for a one-tap guest account. On code 1 it prefills the register view with
     * the returned username and a random password; any other result changes nothing.
     */
    public void loadGuestLogin() {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                return SdkApiClient.getInstance(LoginActivity.this).oneRegister();
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                try {
                    // Dismisses the static util LoadingDialog, a different class from the
                    // LoadingDialog field used by startLogin. Any exception it throws is printed
                    // and ignored.
                    com.selrelor.sdk.util.LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (resultCode != null && resultCode.code == 1) {
                    // 为游客账号随机生成密码
                    String password = "" + (new SecureRandom().nextInt(999900000) + 100000);
                    registerView.fillAccount(resultCode.username, password);
                }
            }
        };
        task.execute();
    }

    /**
     * Finishes this activity, passes the static login listener to TrumpetActivity and launches it.
     * In this class it is the only exit from a successful login flow.
     */
    public void returnToGame() {
        finish();
        TrumpetActivity.setLoginListener(loginListener);
        TrumpetActivity.launch(LoginActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Order matters. deviceMsg must exist before any login reads it, and initViews must create
     * ordinaryLoginView before loadSavedLogin's result prefills it.
     */
    public final void initialize() {
        WancmsSDKAppService.deviceMsg = new DeviceMsg();
        setContentView(MResource.getIdByName(this, "layout", "wancms_activity_login"));
        initViews();
        loadSavedLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only when the request code and result code are both 9629. The "u" and "p" extras
        // are decoded with Encrypt.decode and then used to log in.
        if (requestCode == 9629 && resultCode == 9629) {
            String username = data.getStringExtra("u");
            String password = data.getStringExtra("p");
            username = Encrypt.decode(username);
            password = Encrypt.decode(password);
            startLogin(username, password);
        }
    }

    /**
     * All three input views log in through startLogin. The game box view fills the frame first,
     * and the radio group later swaps the frame's single child.
     */
    public final void initViews() {
        gameBoxView = new GameBoxLauncher(this);
        phoneLoginView = new PhoneLoginView(this, new CredentialListener() {
            @Override
            public void onCredentials(String username, String password) {
                startLogin(username, password);
            }
        });
        ordinaryLoginView = new OrdinaryLoginView(this, new CredentialListener() {
            @Override
            public void onCredentials(String username, String password) {
                startLogin(username, password);
            }
        });
        registerView = new QuickRegisterView(this, new CredentialListener() {
            @Override
            public void onCredentials(String username, String password) {
                startLogin(username, password);
            }
        });

        // Started as soon as the register view exists, so the guest account can arrive before that
        // view is opened.
        loadGuestLogin();

        radioGroup = (RadioGroup) findViewById(MResource.getIdByName(this, "id", "RadG"));
        contentFrame = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "frame"));
        contentFrame.addView(gameBoxView.getView());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch clears the frame before adding its view, because an Android view
                // cannot be added to a second parent and the frame shows one view at a time. Only
                // rad3 (phone login) sets registerMode to true.
                if (checkedId == MResource.getIdByName(LoginActivity.this, "id", "rad1")) {
                    contentFrame.removeAllViews();
                    contentFrame.addView(gameBoxView.getView());
                    registerMode = false;
                }
                if (checkedId == MResource.getIdByName(LoginActivity.this, "id", "rad2")) {
                    contentFrame.removeAllViews();
                    contentFrame.addView(ordinaryLoginView.getView());
                    registerMode = false;
                }
                if (checkedId == MResource.getIdByName(LoginActivity.this, "id", "rad3")) {
                    contentFrame.removeAllViews();
                    contentFrame.addView(phoneLoginView.getView());
                    registerMode = true;
                }
                if (checkedId == MResource.getIdByName(LoginActivity.this, "id", "rad4")) {
                    contentFrame.removeAllViews();
                    // The register view adds its getRootView(), while the other branches use
                    // getView().
                    contentFrame.addView(registerView.getRootView());
                    registerMode = false;
                }
            }
        });
    }

    /**
     * Without a super call, the back key does nothing. In the shown code this screen is left only
     * through returnToGame.
     */
    @Override
    public void onBackPressed() {
        // 登录界面不响应返回键
    }

    @Override
    public void onDestroy() {
        Logger.msg("onDestroy");
        super.onDestroy();
    }
}
