/*
 * Singleton entry point for game code. Construction starts the service, loads config and channel
 * info, reads the quick-login setting, fetches service info in the background, and then either
 * shows a privacy dialog or initialises BDConvert and signals readiness at once. Readiness
 * (isInstance) is set once by onRequestPermissionsResult, which calls the instance listener 500 ms
 * later; showLogin retries every 2 s until then. Role reporting, float view and payment first
 * check the service's static loggedIn flag, payment fetches a discount before opening
 * ChargeActivity, and recycle stores a logout time, reports logout and stops the service.
 */
package com.selrelor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.ads.convert.BDConvert;
import com.selrelor.sdk.db.LocalAccountDb;
import com.selrelor.sdk.dialog.PayDialog;
import com.selrelor.sdk.dialog.PrivacyDialog;
import com.selrelor.sdk.domain.OnInstanceLinstener;
import com.selrelor.sdk.domain.OnLoginListener;
import com.selrelor.sdk.domain.OnLogoutListener;
import com.selrelor.sdk.domain.OnPaymentListener;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.domain.RoleInfo;
import com.selrelor.sdk.floatwindow.FloatSpeedView;
import com.selrelor.sdk.floatwindow.FloatView;
import com.selrelor.sdk.ui.ChargeActivity;
import com.selrelor.sdk.ui.LoginActivity;
import com.selrelor.sdk.ui.SignOutDialog;
import com.selrelor.sdk.util.ConfigManager;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.NetworkImpl;
import com.selrelor.sdk.util.PreferenceStore;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.util.SdkUtils;
import com.selrelor.sdk.util.TaskExecutor;
import com.selrelor.sdk.util.UConstants;
import com.ssy185.app.sdk.GMTBOX;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : sdk管理器类
 * </pre>
 */
public class WancmsSDKManager {
    /**
     * Created once and never cleared, so later getInstance arguments are ignored.
     */
    private static WancmsSDKManager instance;
    public Activity activity;
    /**
     * The first context passed to getInstance; it is cast to Activity here and in initDouyin and
     * showFloatView, so it must be an Activity.
     */
    public static Context acontext;
    /**
     * Multiplier passed to ChargeActivity; 1 when no discount reply arrives.
     */
    private double discount = 1;
    private Intent payIntent;
    public OnLoginListener loginListener;
    private OnPaymentListener onPaymentListener;
    private static boolean isFirst = true;
    /**
     * False until the first onRequestPermissionsResult call that finds a listener; showLogin waits
     * on it.
     */
    private static boolean isInstance;
    private static OnInstanceLinstener onInstanceLinstener;

    /**
     * getInstance sets acontext and the listener before calling this, which is what makes the cast
     * and the dialog call work; the service's appContext is assigned only after this returns.
     */
    private WancmsSDKManager(Context context) {
        WancmsSDKAppService.startAppService(context);
        activity = (Activity) acontext;
        init();
        // isFirst is static, so the privacy dialog is offered at most once per process.
        if (isFirst) {
            //隐私政策弹窗
            showPrivacyDialog(activity, onInstanceLinstener);
            isFirst = false;
        }
    }

    /**
     * Only the first call's context and listener take effect; this check-then-create is not
     * synchronised.
     */
    public static WancmsSDKManager getInstance(Context context, OnInstanceLinstener onInstanceLinstener1) {
        if (instance == null) {
            onInstanceLinstener = onInstanceLinstener1;
            acontext = context;
            instance = new WancmsSDKManager(context);
            WancmsSDKAppService.appContext = context;
        }
        return instance;
    }

    private void init() {
        ConfigManager.getInstance().init(acontext, "");
        SdkUtils.initChannelInfo(acontext);
        // Quick login defaults to on when nothing is stored.
        WancmsSDKAppService.quickLoginEnabled = activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isquicklogin", true);
        // loadServiceInfo does network work, so it runs on the executor rather than the caller's
        // thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SdkApiClient.getInstance(acontext).loadServiceInfo();
            }
        });
    }

    /**
     * Arguments are ignored. Only the first call with a listener has an effect; with a null
     * listener isInstance stays false and showLogin keeps retrying.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("wsdk", "123");
        if (onInstanceLinstener != null && !isInstance) {
            Log.e("wsdk", "456");
            isInstance = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onInstanceLinstener.InstanceSuccess();
                }
            }, 500);
        }
    }

    /**
     * 隐私设置弹窗
     */
    private void showPrivacyDialog(Activity activity, OnInstanceLinstener onInstanceLinstener) {
        Logger.msg("隐私调用");
        // "isprivacy" defaults to true, so the dialog appears until false is stored under that
        // key.
        SharedPreferences mShared_login = activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
        boolean isprivacy = mShared_login.getBoolean("isprivacy", true);
        if (isprivacy) {
            AlertDialog dialog = new PrivacyDialog(activity, onInstanceLinstener);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            // When the policy was already accepted, BDConvert setup and the ready signal happen at
            // once; on the dialog path readiness is left to PrivacyDialog.
            initDouyin();
            onRequestPermissionsResult(1, null, null);
        }
    }

    /**
     * Does nothing unless logged in. The Handler uses the calling thread's looper, and after 2 s
     * it sends the login_success extra that starts the balance fetch and heartbeat.
     */
    public void ReStartServer() {
        if (WancmsSDKAppService.loggedIn) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent serviceIntent = new Intent(acontext, WancmsSDKAppService.class);
                    serviceIntent.putExtra("login_success", "login_success");
                    acontext.startService(serviceIntent);
                }
            }, 2000);
        }
    }

    //抖音android初始化
    public void initDouyin() {
        BDConvert.INSTANCE.init(acontext, (Activity) acontext);
    }

    //回收资源
    public void recycle() {
        Logger.msg("回收资源");
        // Local time such as "2024-01-31 18:05:00" goes into the stored record.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strNowTime = format.format(new Date(System.currentTimeMillis()));

        // Uses the logged-in user's name, else the latest local account's name, else "".
        String username = null;
        if (WancmsSDKAppService.loggedIn) {
            username = WancmsSDKAppService.userInfo.username != null ? WancmsSDKAppService.userInfo.username : "";
        } else if (LocalAccountDb.getInstance(acontext).getLatestAccount() != null) {
            username = LocalAccountDb.getInstance(acontext).getLatestAccount().username;
        } else {
            username = "";
        }

        // Null is possible only when the latest local account has a null username.
        if (username != null) {
            // An empty name skips storing logout_time, but the logout request below still goes out
            // if userInfo is set.
            if (!username.equals("")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("username", username);
                    jsonObject.put("time", strNowTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stored as JSON with "username" and "time" keys, replacing any earlier record.
                PreferenceStore.getInstance(acontext).putValue("logout_time", jsonObject.toString());
            }
            // Depends on userInfo, not loggedIn, so a stale user object still triggers a logout
            // call.
            if (WancmsSDKAppService.userInfo != null) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        JSONObject jsonObject = WancmsSDKAppService.userInfo.outInfoToJson();
                        SdkApiClient.getInstance(acontext).logout(jsonObject.toString());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        // State is reset only after the logout request returns; stopService then
                        // runs onDestroy, which ends the heartbeat loop.
                        WancmsSDKAppService.loggedIn = false;
                        FloatView.hideLayout();
                        Intent serviceIntent = new Intent(acontext, WancmsSDKAppService.class);
                        acontext.stopService(serviceIntent);
                    }
                }.execute();
            }
        }
    }

    /**
     * 上报角色数据
     */
    public void setRoleDate(Context context, final String roleId, final String roleName, final String roleLevel,
                            final String serverId, final String serverName, final JSONObject extra) {

        if (WancmsSDKAppService.loggedIn) {

            // Stored before the request, so UConstants.ROLE holds the new role even if reporting
            // fails.
            UConstants.ROLE = new RoleInfo(roleId, roleName, roleLevel, serverId, serverName, extra);

            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... voids) {
                    return SdkApiClient.getInstance(context)
                            .setRole(roleId, roleName, roleLevel, serverId, serverName, extra);
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    // A null reply is only logged; the caller gets no result either way.
                    if (jsonObject == null) {
                        Logger.msg("角色上报接口炸了!!!");
                        return;
                    }
                    Logger.msg("设置角色信息返回onPostExecute:::" + jsonObject.toString());
                    try {
                        // Codes other than 1 are silently ignored.
                        if (jsonObject.getInt("code") == 1) {
                            Logger.msg("角色信息设置成功!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();

        } else {
            // 游戏未登录
            Toast.makeText(context, "请先登录!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示浮点
     */
    public void showFloatView(OnLogoutListener onLogoutListener) {
        if (WancmsSDKAppService.loggedIn && WancmsSDKAppService.floatWindowEnabled) {
            Logger.msg("浮点启动");
            FloatView.logoutListener = onLogoutListener;
            FloatView.getInstance(activity);
            FloatView.showLayout();
            // A nonzero gaimijiasu shows FloatSpeedView; a zero gaimimaxspeed leaves the GMTBOX
            // maximum speed untouched.
            if (WancmsSDKAppService.gameInfo.gaimijiasu != 0) {
                if (WancmsSDKAppService.gameInfo.gaimimaxspeed != 0) {
                    GMTBOX.setMaxAccelerationSpeed(WancmsSDKAppService.gameInfo.gaimimaxspeed);
                }
                FloatSpeedView.getInstance((Activity) acontext);
                FloatSpeedView.show();
            }
        }
    }

    /**
     * 用户登陆
     */
    public void showLogin(final Context context, final OnLoginListener onLoginListener) {
        // Re-posts itself with the same arguments every 2 s on the main looper, with no limit,
        // until readiness is signalled.
        if (!isInstance) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLogin(context, onLoginListener);
                }
            }, 2000L);

        } else {
            // The listener is kept both statically on LoginActivity and on this instance.
            LoginActivity.loginListener = onLoginListener;
            loginListener = onLoginListener;
            // Without a network the login screen still opens, but quick login is forced off.
            if (!NetworkImpl.isNetWorkConneted(context)) {
                Toast.makeText(acontext, "网络连接错误，请检查查网络连接!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("isShowQuikLogin", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("isShowQuikLogin", WancmsSDKAppService.quickLoginEnabled);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 游戏支付
     */
    public void showPay(final Context context, final String roleId, String money, final String serverId,
                        final String productName, final String productDesc, final String attach,
                        final OnPaymentListener onPaymentListener) {


        // Checks run in order: network, then login, then the amount format.
        if (!NetworkImpl.isNetWorkConneted(context)) {
            Toast.makeText(acontext, "网络连接错误，请检查查网络连接!", Toast.LENGTH_SHORT).show();

        } else {
            if (!WancmsSDKAppService.loggedIn) {
                Toast.makeText(acontext, "请先登录!", Toast.LENGTH_SHORT).show();
            } else {
                // Only digits with at most one dot pass. The amount is parsed once here and passed
                // on as a double.
                if (money == null || "".equals(money) || !money.matches("[0-9]+\\.?[0-9]*|\\.[0-9]+")) {
                    Toast.makeText(acontext, "请输入金额,金额为数字", Toast.LENGTH_SHORT).show();
                } else {
                    this.onPaymentListener = onPaymentListener;
                    // For example, "12.50" gives 12.5, ".5" gives 0.5 and "5." gives 5.0, while
                    // "1,000" was rejected above.
                    final double finalMoney = Double.parseDouble(money);
                    new AsyncTask<Void, Void, ResultCode>() {
                        @Override
                        protected ResultCode doInBackground(Void... voids) {
                            return SdkApiClient.getInstance(context).getDiscount();
                        }

                        @Override
                        protected void onPostExecute(ResultCode resultCode) {
                            // A null reply falls back to 1; otherwise the reply's discount is used
                            // even when its code is not 1.
                            if (resultCode == null) {
                                discount = 1;
                            } else {
                                if (resultCode.code == 1) {
                                    Logger.msg("获取折扣信息返回onPostExecute:::" + resultCode.discount);
                                }
                                discount = resultCode.discount;
                            }
                            // A fresh intent is built on each payment; the listener is set
                            // statically on ChargeActivity and fcallbackurl is always empty.
                            payIntent = new Intent(context, ChargeActivity.class);
                            ChargeActivity.listener = onPaymentListener;
                            payIntent.putExtra("discount", discount);
                            payIntent.putExtra("roleid", roleId);
                            payIntent.putExtra("money", finalMoney);
                            payIntent.putExtra("serverid", serverId);
                            payIntent.putExtra("productname", productName);
                            payIntent.putExtra("productdesc", productDesc);
                            payIntent.putExtra("fcallbackurl", "");
                            payIntent.putExtra("attach", attach);
                            payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(payIntent);
                        }
                    }.execute();
                }
            }
        }
    }

    // 显示支付弹窗
    public void showPayDialog() {
        // Built on the activity field, which is acontext cast during construction.
        android.app.AlertDialog dialog = new PayDialog(activity);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void showdialog() {
        // Only outside touches are disabled, so the dialog stays cancelable by the back key.
        android.app.AlertDialog dialog = new SignOutDialog(acontext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
