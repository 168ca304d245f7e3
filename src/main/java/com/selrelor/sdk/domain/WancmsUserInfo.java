/*
 * Holds an account's credentials, device details and phone data, and builds the request bodies
 * from them. The four builders cover login, visitor phone binding, requesting an SMS code, and
 * logout. App id and game id are read from WancmsSDKAppService static fields each time a body is
 * built, so those fields must be set first. Unset fields are null and are dropped from the JSON by
 * put.
 */
package com.selrelor.sdk.domain;

import android.content.Context;

import com.selrelor.sdk.WancmsSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class WancmsUserInfo {
    public String username;
    public String password;
    public String imeil;
    public String deviceinfo;
    public String agent;
    // 当前选择登录的小号
    public String trumpetusername;
    public String phone;
    // 短信验证码
    public String identifycode;
    public String logintime;

    /**
     * 登录参数
     */
    public JSONObject buildJson(Context context) {
        // Sends named keys, so the password travels in the body exactly as stored on this object.
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("imeil", imeil);
            json.put("deviceinfo", deviceinfo);
            json.put("agent", agent);
            json.put("appid", WancmsSDKAppService.appId);
            json.put("gameid", WancmsSDKAppService.gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 游客账号绑定手机参数
     */
    public JSONObject buildVisitorBindingJson(Context context) {
        // Starts from the full login body, so binding sends the credentials plus phone and code.
        JSONObject json = buildJson(context);
        try {
            json.put("phone", phone);
            json.put("code", identifycode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 绑定手机时获取短信验证码参数，c为短信类型
     */
    public JSONObject buildIdentifyJson() {
        JSONObject json = new JSONObject();
        try {
            // Uses short keys b, z and c unlike the other builders, and leaves out username and
            // game id.
            json.put("b", phone);
            json.put("z", WancmsSDKAppService.appId);
            json.put("c", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 退出登录参数
     */
    public JSONObject outInfoToJson() {
        // Logout sends only the username and the two ids, with no password.
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("gameid", WancmsSDKAppService.gameId);
            json.put("appid", WancmsSDKAppService.appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
