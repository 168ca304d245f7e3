// Stand-in for the ad conversion SDK's event reporting (com.bytedance.ads.convert.event.ConvertReportHelper); logs only.
package com.bytedance.ads.convert.event;

import android.util.Log;

public class ConvertReportHelper {

    private static final String TAG = "ConvertReport";

    public static void onEventRegister(String method, boolean success) {
        Log.d(TAG, "register method=" + method + " success=" + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num,
            String channel, String currency, boolean success, int amount) {
        Log.d(TAG, "purchase type=" + type + " name=" + name + " id=" + id + " num=" + num
                + " channel=" + channel + " currency=" + currency + " success=" + success
                + " amount=" + amount);
    }
}
