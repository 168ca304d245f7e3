/*
 * Wraps the WancmsSDKManager game SDK and the app's own server (ApiClient) behind one singleton
 * and a set of listener interfaces. init prepares SdkData and creates the SDK manager. login shows
 * the SDK login screen, then sumbitLogin posts the result to the server in the background and
 * reports through the login or switch-user listener. pay first creates an order on the server and
 * opens the SDK payment screen only with the order id it returns. The listener fields and context
 * are shared state that the host sets through the setters before calling init, login or pay.
 */
package com.almevio.lihuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selrelor.sdk.WancmsSDKManager;
import com.selrelor.sdk.domain.LoginErrorMsg;
import com.selrelor.sdk.domain.LogincallBack;
import com.selrelor.sdk.domain.LogoutErrorMsg;
import com.selrelor.sdk.domain.LogoutcallBack;
import com.selrelor.sdk.domain.OnInstanceLinstener;
import com.selrelor.sdk.domain.OnLoginListener;
import com.selrelor.sdk.domain.OnLogoutListener;
import com.selrelor.sdk.domain.OnPaymentListener;
import com.selrelor.sdk.domain.PaymentCallbackInfo;
import com.selrelor.sdk.domain.PaymentErrorMsg;
import com.almevio.lihuo.api.ApiClient;
import com.almevio.lihuo.data.SdkData;
import com.almevio.lihuo.domain.PayInfor;
import com.almevio.lihuo.domain.RoleInfo;
import com.almevio.lihuo.domain.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WsdkManger {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static WsdkManger wsdkManger;
    private LoginLinstener loginLinstener;
    private LoginOutLinstener loginOutLinstener;
    private InitLinstener initLinstener;
    private PayLinstener payLinstener;
    private ExitLinstener exitLinstener;
    private SwitchUserLinstener switchUserLinstener;
    /**
     * The context most recently passed to getInstance. The background tasks and toasts in
     * sumbitLogin and setRoleInfo use it rather than the activity argument.
     */
    public Context context;
    /**
     * Stays null until init runs with an init listener set. onResume, onRestart, LoginOut and
     * showExitDialod check it for null; login, pay and setRoleInfo use it directly.
     */
    private WancmsSDKManager manager;

    private WsdkManger() {
    }

    /**
     * One instance for the process. Each call with a Context makes it the stored one, so a
     * recreated host activity replaces the destroyed one.
     */
    public static WsdkManger getInstance(Context context) {
        if (wsdkManger == null) {
            wsdkManger = new WsdkManger();
            wsdkManger.context = context;
        }
        // A null context keeps the earlier one. For example, getInstance(activity) followed by
        // getInstance(null) returns the same instance, still holding that activity.
        if (context != null) {
            wsdkManger.context = context;
        }
        return wsdkManger;
    }


    public void init(Activity context) {
        // SdkData is prepared even without a listener; sumbitLogin later reads its login params,
        // game info and channel info.
        SdkData.init(context);
        // With no init listener set, the SDK manager is never created.
        if (initLinstener != null) {
            manager=WancmsSDKManager.getInstance(context, new OnInstanceLinstener() {
                @Override
                public void InstanceSuccess() {
                    initLinstener.onSuccess();
                }
            });
        }
    }

    public void login(final Activity context) {
        // With no login listener set, only an error is logged ("login callback is empty, set the
        // login callback first") and no login screen appears.
        if (loginLinstener == null) {
            Log.e("Wsdk", "登录回调为空请先设置登录回调");
        } else {
            manager.showLogin(context, new OnLoginListener() {
                @Override
                public void loginSuccess(LogincallBack logincallBack) {
                    // id 0 sends the server result to the login listener; 1 would send it to the
                    // switch-user listener.
                    sumbitLogin(logincallBack,0);
                }
                @Override
                public void loginError(LoginErrorMsg loginErrorMsg) {
                    loginLinstener.onFailed(loginErrorMsg.msg);
                }
            });
        }
    }

    public void pay(final Activity context, final PayInfor payInfor) {
        if (payLinstener == null) {
                Log.e("Wsdk", "充值回调为空 请先设置充值回调");
        }else{
            // doInBackground creates the order using the stored context; onPostExecute runs on the
            // UI thread and uses the activity argument for toasts and the payment screen.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return ApiClient.getInstance(WsdkManger.this.context).createOrder(payInfor);
                }

                protected void onPostExecute(String result) {
                    // "0" marks a failed order request. It is reported as a failure carrying the
                    // cp order id, with a toast saying the order number could not be fetched.
                    if (result.equals("0")) {
                        payLinstener.onFailed(payInfor.getCpOrderID());
                        Toast.makeText(context,"获取订单号失败。",Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Otherwise the answer is parsed as JSON. Field a equal to 1 means
                            // success and c.orderid is the server order id; any other a shows
                            // message b. For example, {"a":1,"c":{"orderid":"X"}} opens payment
                            // with "X", and {"a":0,"b":"m"} toasts "m" and fails.
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.getInt("a")==1){
                                String orderid = jsonObject.getJSONObject("c").getString("orderid");
                                // The SDK receives the role id, amount, server id, goods name and
                                // description, plus the server order id. Both outcomes report the
                                // cp order id, so the host matches results by its own id.
                                manager.showPay(context, payInfor.getRoleId(), payInfor.getAmount(), payInfor.getServerId(), payInfor.getGoodsName(), payInfor.getGoodsdesc(), orderid, new OnPaymentListener() {
                                    @Override
                                    public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
                                        payLinstener.onSuccess(payInfor.getCpOrderID());
                                    }

                                    @Override
                                    public void paymentError(PaymentErrorMsg paymentErrorMsg) {
                                        payLinstener.onFailed(payInfor.getCpOrderID());
                                    }
                                });
                            }else{
                                Toast.makeText(context,jsonObject.getString("b"),Toast.LENGTH_SHORT).show();
                                payLinstener.onFailed(payInfor.getCpOrderID());
                            }
                        } catch (JSONException e) {
                            // An answer that is no JSON or lacks a or c: no order was created.
                            payLinstener.onFailed(payInfor.getCpOrderID());
                            Toast.makeText(context,"获取订单号失败。",Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }.execute();
        }
    }

    public void getRealName(Activity context){

    }

    /**
     * Only recycles the SDK manager. The manager field keeps its reference and no listener is
     * told.
     */
    public void LoginOut(Activity context){
        if (manager!=null){
            manager.recycle();
        }
    }

    public void onPause(Activity context) {
    }

    public void onResume(Activity context) {
        if (manager!=null){
            // A logout done from the floating view calls loginOutLinstener.onSuccess, so that
            // listener must be set before onResume runs.
            manager.showFloatView(new OnLogoutListener() {
                @Override
                public void logoutSuccess(LogoutcallBack logoutcallBack) {
                    loginOutLinstener.onSuccess();
                }


                @Override
                public void logoutError(LogoutErrorMsg logoutErrorMsg) {

                }
            });
        }
    }

    public void onDestroy(Activity context) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onCreate(Activity context) {
    }

    public void onNewIntent(Intent intent) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart(Activity context) {
        if (manager!=null){
            manager.ReStartServer();
        }
    }

    public void onStart(Activity context) {
    }

    public void onStop(Activity context) {
    }


    public void setInitLinstener(InitLinstener initLinstener) {
        this.initLinstener = initLinstener;
    }

    /**
     * Returns 1 whether or not a dialog was shown.
     */
    public int showExitDialod(Activity context) {
        if (manager!=null){
            manager.showdialog();
        }
        return 1;
    }

    public void setLoginLinstener(LoginLinstener loginLinstener) {
        this.loginLinstener = loginLinstener;
    }

    public void setLoginOutLinstener(LoginOutLinstener loginOutLinstener) {
        this.loginOutLinstener = loginOutLinstener;
    }

    public void setPayLinstener(PayLinstener payLinstener) {
        this.payLinstener = payLinstener;
    }

    public void setExitLinstener(ExitLinstener exitLinstener) {
        this.exitLinstener = exitLinstener;
    }

    public void setSwitchUserLinstener(SwitchUserLinstener switchUserLinstener) {
        this.switchUserLinstener = switchUserLinstener;
    }


    public void setRoleInfo(final RoleInfo roleInfo) {
        // The role is submitted to the server in the background. The task has no onPostExecute, so
        // the server's answer is not read.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return ApiClient.getInstance(context).submitRoleInfo(roleInfo);
            }

        }.execute();
        // Runs at once, without waiting for the submission, and passes the role id, name, level,
        // server id and server name with empty JSON extras.
        manager.setRoleDate(context,roleInfo.getRoleId(),roleInfo.getRoleName(),roleInfo.getRoleLevel(),roleInfo.getServerId(),roleInfo.getServerName(),new JSONObject());
    }


    /**
     * id selects the listener that gets the server result: 1 means switch user, any other value
     * means login.
     */
    public void sumbitLogin(final LogincallBack logincallBack, final int id) {
        // A JSONException while building skips the remaining setters, but the submission below
        // still runs.
        try {
            JSONObject mJSON= new JSONObject();
            // Age is fixed to "0" and phone type to "android". The game id and channel name are
            // copied from SdkData.
            SdkData.getLoginParams().setAge("0");                    //用户年龄
            SdkData.getLoginParams().setLoginUser(logincallBack.username);                  //用户username
            SdkData.getLoginParams().setGameid(SdkData.getGameInfo().getGameid());                   //渠道的gameid
            SdkData.getLoginParams().setPhoneType("android");                  //用户使用的操作系统类型
            SdkData.getLoginParams().setChannelName(SdkData.getChannelInfo().getChannelName());              //渠道的标题
            // The SDK's username, login time, real-name type and sign are packed into one JSON
            // string and stored as the extras parameter.
            mJSON.put("username",logincallBack.username);
            mJSON.put("logintime",logincallBack.logintime);
            mJSON.put("RealNameType",logincallBack.RealNameType);
            mJSON.put("sign",logincallBack.sign);
            SdkData.getLoginParams().setExtrasparams(mJSON.toString());               //用户数据提交接口的扩展参数
        } catch (JSONException e) {
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return ApiClient.getInstance(context).submitLogin();
            }

            protected void onPostExecute(String result) {
                // "1" means the server accepted the login; the user info then comes from SdkData,
                // not from the response.
                if (result.equals("1")) {
                    if (id != 1) {
                        loginLinstener.onSuccess(SdkData.getUserInfo());
                    } else {
                        switchUserLinstener.onSuccess(SdkData.getUserInfo());
                    }
                } else {

                    if (id != 1) {
                        // "0" becomes the message "网络请求出错" (network request error); any other text
                        // is passed through. The toast below always shows the raw result, so "0"
                        // is toasted as "0".
                        loginLinstener.onFailed(result.equals("0") ? "网络请求出错" : result);
                    } else {
                        switchUserLinstener.onFailed();
                    }
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();

    }

    public interface LoginLinstener {
        void onSuccess(UserInfo userInfo);

        void onFailed(String failMsg);
    }

    public interface LoginOutLinstener {
        void onSuccess();

        void onFailed();
    }


    public interface InitLinstener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Each method receives the cp order id taken from PayInfor.
     */
    public interface PayLinstener {
        void onSuccess(String out_trade_order);

        void onCancel(String out_trade_order);

        void onFailed(String out_trade_order);
    }

    public interface ExitLinstener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Reached when sumbitLogin is called with id 1.
     */
    public interface SwitchUserLinstener {
        void onSuccess(UserInfo userInfo);

        void onFailed();
    }
}
