/*
 * Sends the channel backend three JSON requests: the login exchange, order creation and the role
 * report. Each body is posted as the single form field data to HOST plus a path through post.
 * submitLogin reads its fields from the shared SdkData.LoginParams. On success it writes uid,
 * username and token into the shared SdkData user, and createOrder and submitRoleInfo later send
 * that token, so they carry a token only after a successful login. A null reply or a JSON error
 * comes back as "0"; the other two calls otherwise return the raw reply for the caller to parse.
 */
package com.almevio.lihuo.api;

import android.content.Context;

import com.almevio.lihuo.data.SdkData;
import com.almevio.lihuo.domain.PayInfor;
import com.almevio.lihuo.domain.RoleInfo;
import com.almevio.lihuo.domain.UserInfo;
import com.wancms.tools.network.HttpManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道后台接口。请求以表单字段 data 提交JSON，返回 {"a":状态,"b":说明,"c":数据}。
 */
public class ApiClient {
    private static final String HOST = "https://api.sdk.example/lihuo";
    private static ApiClient instance;

    /**
     * Creates the one shared client on the first call and returns that same object on every later
     * call.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Serializes the whole body into one form value, e.g. {"gameid":"7"} goes out as
     * data={"gameid":"7"}; the reply string, or null, is returned unchanged.
     */
    private String post(String path, JSONObject body) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", body.toString());
        return HttpManager.getRequestResult(HOST + path, params, null, true);
    }

    /**
     * 提交SDK登录结果换取渠道用户。成功返回"1"，网络失败返回"0"，否则返回后台的说明。
     */
    public String submitLogin() {
        // Uses whatever callers stored in the shared LoginParams beforehand; an unset field is
        // null, and JSONObject.put with a null value removes the key, so that field is left out of
        // the body.
        SdkData.LoginParams params = SdkData.getLoginParams();
        try {
            String result = post("/login", new JSONObject().put("age", params.age).put("loginuser", params.loginUser)
                    .put("gameid", params.gameid).put("phonetype", params.phoneType)
                    .put("channelname", params.channelName).put("extrasparams", params.extrasparams));
            // A null reply means the request itself failed, reported as "0" so it can be told
            // apart from a backend message.
            if (result == null) {
                return "0";
            }
            JSONObject json = new JSONObject(result);
            // Any status other than 1 returns the backend's b text, e.g. {"a":0,"b":"x"} gives "x"
            // rather than "1".
            if (json.getInt("a") != 1) {
                return json.getString("b");
            }
            // A missing uid, username or token throws JSONException and yields "0", possibly after
            // earlier fields were already written to the shared user.
            JSONObject user = json.getJSONObject("c");
            UserInfo userInfo = SdkData.getUserInfo();
            userInfo.setUserId(user.getString("uid"));
            userInfo.setUserName(user.getString("username"));
            userInfo.setToken(user.getString("token"));
            return "1";
        } catch (JSONException e) {
            // Malformed replies and missing keys both end here, so "0" covers parse failures as
            // well as network failures.
            return "0";
        }
    }

    /**
     * 渠道下单。网络失败返回"0"，否则返回后台的JSON。
     */
    public String createOrder(PayInfor payInfor) {
        try {
            // Sends the token saved by submitLogin and the game id read from the manifest by
            // SdkData.init; count and price go out as JSON numbers, the rest as strings.
            String result = post("/order", new JSONObject().put("token", SdkData.getUserInfo().getToken())
                    .put("gameid", SdkData.getGameInfo().getGameid()).put("cporderid", payInfor.getCpOrderID())
                    .put("amount", payInfor.getAmount()).put("count", payInfor.getCount())
                    .put("price", payInfor.getPrice()).put("goodsid", payInfor.getGoodsID())
                    .put("goodsname", payInfor.getGoodsName()).put("goodsdesc", payInfor.getGoodsdesc())
                    .put("extrasparams", payInfor.getExtrasParams()).put("rolebalance", payInfor.getGameRoleBalance())
                    .put("partyname", payInfor.getPartyName()).put("roleid", payInfor.getRoleId())
                    .put("rolename", payInfor.getRoleName()).put("serverid", payInfor.getServerId())
                    .put("servername", payInfor.getServerName()).put("userlevel", payInfor.getUserLevel())
                    .put("viplevel", payInfor.getVipLevel()));
            // Returns the raw reply so the caller reads the status and order data itself.
            return result == null ? "0" : result;
        } catch (JSONException e) {
            // Of these fields only the double price can make put throw, when it is NaN or
            // infinite.
            return "0";
        }
    }

    /**
     * 上报角色。网络失败返回"0"，否则返回后台的JSON。
     */
    public String submitRoleInfo(RoleInfo roleInfo) {
        try {
            // Uses the same token and game id as createOrder, followed by the role fields, several
            // of them under shorter keys.
            String result = post("/role", new JSONObject().put("token", SdkData.getUserInfo().getToken())
                    .put("gameid", SdkData.getGameInfo().getGameid()).put("roleid", roleInfo.getRoleId())
                    .put("rolename", roleInfo.getRoleName()).put("rolelevel", roleInfo.getRoleLevel())
                    .put("serverid", roleInfo.getServerId()).put("servername", roleInfo.getServerName())
                    .put("viplevel", roleInfo.getVipLevel()).put("balance", roleInfo.getGameRoleBalance())
                    .put("gender", roleInfo.getGameRoleGender()).put("power", roleInfo.getGameRolePower())
                    .put("partyid", roleInfo.getPartyId()).put("partyname", roleInfo.getPartyName())
                    .put("partyroleid", roleInfo.getPartyRoleId()).put("partyrolename", roleInfo.getPartyRoleName())
                    .put("profession", roleInfo.getProfession()).put("professionid", roleInfo.getProfessionId())
                    .put("createtime", roleInfo.getRoleCreateTime()).put("friendlist", roleInfo.getFriendlist()));
            // Returns the raw reply unparsed, or "0" when the request failed.
            return result == null ? "0" : result;
        } catch (JSONException e) {
            return "0";
        }
    }
}
