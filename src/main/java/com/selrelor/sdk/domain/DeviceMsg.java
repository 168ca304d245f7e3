/*
 * Collects the device's Android ID and a readable device string of maker, model and Android
 * release joined by spaces; WancmsSDKAppService.appContext must be set before construction.
 */
package com.selrelor.sdk.domain;

import android.os.Build;
import android.provider.Settings;

import com.selrelor.sdk.WancmsSDKAppService;

/**
 * 设备信息
 */
public class DeviceMsg {
    public String imeil;
    public String deviceinfo;

    public DeviceMsg() {
        imeil = Settings.Secure.getString(WancmsSDKAppService.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
