/*
 * Holds the SDK's login session and settings in static fields and runs a started service that,
 * once told of a login, keeps a heartbeat going. startAppService starts it only when
 * ActivityManager does not already list it. An intent whose "login_success" extra equals
 * "login_success" makes onStartCommand fetch a balance for the current user on the shared executor
 * and start at most one polling loop. The loop checks every 10 s and, once more than 120 s have
 * passed since the last report, calls setTime on the API client. A reply code of -2 posts message
 * 2 to mainHandler, which shows a StopDialog that cannot be dismissed, and ends the loop.
 */
package com.selrelor.sdk;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.selrelor.sdk.domain.DeviceMsg;
import com.selrelor.sdk.domain.GameInfo;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.domain.WancmsUserInfo;
import com.selrelor.sdk.floatwindow.FloatView;
import com.selrelor.sdk.ui.StopDialog;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.util.TaskExecutor;

import java.util.List;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 游戏服务
 * </pre>
 */
public class WancmsSDKAppService extends Service {


    /**
     * Overwritten by the getTtb reply after each login_success start and kept unchanged when that
     * call fails.
     */
    public static int platformCoinBalance;

    // 用户信息存储
    public static WancmsUserInfo userInfo;
    /**
     * Static session values shared across the SDK; of these, this service reads only appId, sent
     * under the key "z".
     */
    public static String appId;
    public static String accountName;
    public static String agentId;
    public static String severId;
    public static String userToken;
    public static String serverUrl;
    public static String gameId;
    // 网页支付的平台订单号
    public static String payOrderId;

    public static double welfareCoinBalance = 0.0;
    public static double rechargeCardBalance = 0.0;
    public static int forceRealName;
    public static int realNameType;
    public static int specialCoinBalance;
    public static double voucherBalance;

    // 开关
    public static boolean loggedIn = false;
    /**
     * Read by the manager's showFloatView, which needs both this and loggedIn to be true.
     */
    public static boolean floatWindowEnabled = true;
    public static boolean quickLoginEnabled = true;
    /**
     * Condition of the heartbeat loop: the loop sets it true itself, while startAppService,
     * onDestroy and a -2 reply set it false.
     */
    public static boolean heartbeatRunning = false;
    public static boolean debugEnabled = true;

    public static int sdkState = 1;
    public static int pendingRequests;
    public static int errorCount = 0;

    public static DeviceMsg deviceMsg;
    /**
     * Set by WancmsSDKManager.getInstance; StopDialog and setTime use it, so it must be set before
     * a heartbeat report or message 2.
     */
    public static Context appContext;

    public static int startCount = 0;

    /**
     * Wall-clock milliseconds held as doubles, compared against a 120000 ms threshold.
     */
    public static double currentTime = 0.0;
    public static double minorTimeLimit = 0.0;
    public static double lastHeartbeatTime = 0.0;

    public static boolean skipAutoLogin = false;

    public static boolean paymentInProgress = false;

    public static String pendingLoginData = "";

    /**
     * Starts as an empty GameInfo so showFloatView can read its fields before any server data
     * fills them.
     */
    public static GameInfo gameInfo = new GameInfo();

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * that thread must have one; only what == 2 is handled and all other messages are ignored.
     */
    public static Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Built on appContext, so this fails if the manager has not yet set it.
                    AlertDialog dialog = new StopDialog(appContext);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
            }
        }
    };

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Per-instance flag, unlike the static fields, so a newly created service starts with it false
     * again.
     */
    public boolean stopped = false;

    /**
     * Looks for this class's name among the services ActivityManager reports; an empty or null
     * list counts as not running.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(WancmsSDKAppService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value it stored so callers can use it inline.
     */
    public static boolean setStopped(WancmsSDKAppService service, boolean stopped) {
        service.stopped = stopped;
        return stopped;
    }

    /**
     * Starts the service only when it is not already listed; when it is, the call only logs.
     */
    public static void startAppService(Context context) {
        if (!isServiceRunning(context)) {
            Intent serviceIntent = new Intent(context, WancmsSDKAppService.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(serviceIntent);
            // Clearing the flag here makes any loop still spinning leave after its current sleep.
            heartbeatRunning = false;
            return;
        }
        Logger.msg("startService:::wancms服务在运行");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing the count lets a later start launch a new heartbeat loop, also after a start that
        // began none, and clearing the flag ends the running loop within one 10 s sleep.
        startCount = 0;
        heartbeatRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.msg("wancms服务：：：：：onStartCommand");
        // On a sticky restart the intent can be null; getStringExtra then throws, the catch logs
        // it and str stays "", so no work starts.
        String str = "";
        try {
            str = intent.getStringExtra("login_success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("login_success".equals(str)) {
            Logger.msg("succ" + "  ==  " + str);
            // If userInfo is still null, the NullPointerException is caught and platformCoinBalance
            // keeps its old value.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("z", appId);
                        jSONObject.put("b", userInfo.username);
                        platformCoinBalance = SdkApiClient.getInstance(WancmsSDKAppService.this).getTtb(jSONObject.toString());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
            // The count and the flag together allow one loop per service instance. Once
            // stopped is set by a -2 reply, this instance never starts another loop.
            if (startCount == 0 && !stopped) {
                startCount += 1;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        heartbeatRunning = true;
                        // Both stamps start at now, so the first report waits more than 120 s.
                        lastHeartbeatTime = currentTime = System.currentTimeMillis();
                        // 每10秒检查一次，超过120秒上报一次时间
                        while (heartbeatRunning) {
                            // Sampled before the sleep: checks see about 0, 10, …, 130 s, so the
                            // first report fires at the check that saw 130 s, roughly 140 s after
                            // start.
                            currentTime = System.currentTimeMillis();
                            try {
                                // An interrupt is only logged; the loop keeps running while the
                                // flag is true.
                                Thread.sleep(10000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.i("aaa2", "" + currentTime);
                            if (currentTime - lastHeartbeatTime > 120000.0d) {
                                Log.i("aaa2", "" + currentTime);
                                lastHeartbeatTime = currentTime;
                                // Each report runs as its own AsyncTask; onPostExecute runs on the
                                // main thread, so the dialog and float icon are touched there.
                                new AsyncTask<Void, Void, ResultCode>() {
                                    @Override
                                    protected ResultCode doInBackground(Void... params) {
                                        return SdkApiClient.getInstance(appContext).setTime();
                                    }

                                    @Override
                                    protected void onPostExecute(ResultCode resultCode) {
                                        super.onPostExecute(resultCode);
                                        // Any data other than the string "0", null included, marks
                                        // the float icon selected.
                                        FloatView.setIconSelected(!"0".equals(resultCode.data));
                                        if (resultCode.code == -2) {
                                            Message message = new Message();
                                            message.what = 2;
                                            WancmsSDKAppService.getMainHandler().sendMessage(message);
                                            // Marking this instance stopped keeps later
                                            // login_success starts from launching a new loop on
                                            // it.
                                            setStopped(WancmsSDKAppService.this, true);
                                            heartbeatRunning = false;
                                        }
                                    }
                                }.execute();
                            }
                        }
                    }
                });
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which takes the catch path above.
        return START_STICKY;
    }


}
