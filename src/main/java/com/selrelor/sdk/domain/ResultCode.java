package com.selrelor.sdk.domain;

import org.json.JSONObject;

import java.util.List;

/**
 * 平台接口的通用返回
 */
public class ResultCode {
    public int code;
    public String msg;
    // 下单接口的订单状态
    public String Msg;
    public String data;

    // 登录
    public String username;
    public String password;
    public long logintime;
    public String severid;
    // 实名状态：0未实名 1已成年 2未成年
    public String nrz;
    // 是否强制实名
    public String frz;
    // 游戏是否要求实名
    public String rz;
    // 未成年可游戏时长（秒）
    public String lmit;
    // 新版本下载地址
    public String qdurl;

    public double discount = 1;

    // 小号
    public TrumpetResult datas;
    public List<TrumpetResult.DataBean> mdatas;
    // 抵扣券
    public List<DeductionInfo> Dedumdatas;

    /**
     * Reads {"code":..,"msg":..,"data":..} and the login fields the platform sends beside them.
     */
    public void parsePayJson(JSONObject json) {
        code = json.optInt("code");
        msg = json.optString("msg", null);
        Msg = json.optString("Msg", null);
        data = json.optString("data", null);
        username = json.optString("username", null);
        password = json.optString("password", null);
        logintime = json.optLong("logintime");
        severid = json.optString("severid", null);
        nrz = json.optString("nrz", null);
        frz = json.optString("frz", null);
        rz = json.optString("rz", null);
        lmit = json.optString("lmit", null);
        qdurl = json.optString("qdurl", null);
        discount = json.optDouble("discount", 1);
    }

    /**
     * The Alipay order reply: data holds the order string handed to the Alipay client.
     */
    public void parseAlipayJson(JSONObject json) {
        parsePayJson(json);
    }
}
