/*
 * Client for the platform's HTTP API. Each call builds a JSON string, posts it as the form field
 * data to ConfigManager's host plus a path, and returns the response body, a parsed ResultCode, or
 * values pulled from it. A null result means the post failed or the body was not JSON, so callers
 * check for null and then for code 1 before reading data. Many methods read the ids and user info
 * kept in static fields of WancmsSDKAppService, and some write balances, game settings or the
 * pending order id back there. getPaySuccess is the only call that goes through RequestHelper with
 * a callback instead of returning its result.
 */
package com.selrelor.sdk.util;

import android.content.Context;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.domain.ChannelMessage;
import com.selrelor.sdk.domain.DeductionInfo;
import com.selrelor.sdk.domain.Result;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.domain.TrumpetResult;
import com.wancms.tools.gson.Gson;
import com.wancms.tools.network.HttpManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台接口。每个请求以表单字段 data 提交JSON；网络失败时返回null。
 */
public class SdkApiClient {
    /**
     * The client keeps no state of its own; everything it needs comes from arguments and
     * WancmsSDKAppService.
     */
    private static SdkApiClient instance;

    /**
     * The context argument is not used.
     */
    public static SdkApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new SdkApiClient();
        }
        return instance;
    }

    /**
     * The host is read on every call, so a later ConfigManager.init takes effect from the next
     * request.
     */
    private static String url(String path) {
        return ConfigManager.getInstance().getHost() + path;
    }

    private static Map<String, Object> form(String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        return params;
    }

    /**
     * Every request except getPaySuccess goes through here. It returns the body string, or null
     * when the request fails.
     */
    private static String post(String path, String data) {
        return HttpManager.getRequestResult(url(path), form(data), null, true);
    }

    /**
     * key, value, key, value ...
     */
    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            // Pairs must come in an even count with String keys. An odd count throws
            // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException. A
            // null value leaves its key out of the object, because org.json removes the mapping.
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // A NaN or infinite number makes put throw JSONException. The loop then stops, and the
            // pairs put before it are still returned.
            e.printStackTrace();
        }
        return json;
    }

    private static ResultCode parse(String result) {
        // A failed post passes through as null. The value of code is not judged here; callers test
        // code == 1 themselves.
        if (result == null) {
            return null;
        }
        try {
            ResultCode code = new ResultCode();
            // A body that is not a JSON object throws in the constructor, is logged, and yields
            // null.
            code.parsePayJson(new JSONObject(result));
            return code;
        } catch (JSONException e) {
            Logger.msg("返回解析失败:" + result);
            return null;
        }
    }

    /**
     * The common path for the methods that return a ResultCode: post, then parse.
     */
    private static ResultCode request(String path, String data) {
        return parse(post(path, data));
    }

    // 游戏配置与开关
    public void loadServiceInfo() {
        // On network failure it returns quietly, leaving the game info and the float switch as
        // they were.
        String result = post("/sdkapi/game/info",
                json("gameid", WancmsSDKAppService.gameId, "appid", WancmsSDKAppService.appId).toString());
        if (result == null) {
            return;
        }
        try {
            // A body without a data object throws and likewise changes nothing. Inside data,
            // optInt reads a missing key as 0.
            JSONObject data = new JSONObject(result).getJSONObject("data");
            WancmsSDKAppService.gameInfo.gaimijiasu = data.optInt("gaimijiasu");
            WancmsSDKAppService.gameInfo.gaimimaxspeed = data.optInt("gaimimaxspeed");
            // A missing float key defaults to 1, so the float window stays enabled unless the
            // server sends another value; for example, float 0 disables it.
            WancmsSDKAppService.floatWindowEnabled = data.optInt("float", 1) == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * registerMode: 手机号加短信验证码登录，未注册的手机号由平台注册
     */
    public ResultCode login(String json, boolean registerMode) {
        // The caller builds the JSON; registerMode only picks the endpoint.
        return request(registerMode ? "/sdkapi/user/phonelogin" : "/sdkapi/user/login", json);
    }

    public ResultCode register(String username, String password) {
        return request("/sdkapi/user/register", json("username", username, "password", password,
                "appid", WancmsSDKAppService.appId, "gameid", WancmsSDKAppService.gameId,
                "agent", WancmsSDKAppService.agentId).toString());
    }

    // 获取一个未被注册的游客账号名
    public ResultCode oneRegister() {
        return request("/sdkapi/user/guestname",
                json("appid", WancmsSDKAppService.appId, "gameid", WancmsSDKAppService.gameId).toString());
    }

    public ResultCode idCheck(String json) {
        return request("/sdkapi/user/realname", json);
    }

    public ResultCode verifyYzm(String json) {
        return request("/sdkapi/sms/send", json);
    }

    public ResultCode bindVisitor(String json) {
        return request("/sdkapi/user/bindphone", json);
    }

    // 申请注销账号，返回 {"code":..,"msg":..}
    public String disableUser(String password) {
        // Returns the raw body rather than a ResultCode, so the caller parses code and msg itself.
        // The result is null on network failure.
        return post("/sdkapi/user/cancel", json("username", WancmsSDKAppService.userInfo.username, "password", password,
                "gameid", WancmsSDKAppService.gameId).toString());
    }

    public ResultCode logout(String json) {
        return request("/sdkapi/user/logout", json);
    }

    public JSONObject setRole(String roleId, String roleName, String roleLevel, String serverId, String serverName,
                              JSONObject extra) {
        // extra is nested as a JSON object, not sent as a string.
        String result = post("/sdkapi/role/set", json("roleid", roleId, "rolename", roleName, "rolelevel", roleLevel,
                "serverid", serverId, "servername", serverName, "extra", extra, "username", WancmsSDKAppService.userInfo.username,
                "gameid", WancmsSDKAppService.gameId).toString());
        try {
            // The reply is returned whole, without a code check. It is null on network failure or
            // when the body is not JSON.
            return result == null ? null : new JSONObject(result);
        } catch (JSONException e) {
            return null;
        }
    }

    public ResultCode getDiscount() {
        return request("/sdkapi/pay/discount",
                json("gameid", WancmsSDKAppService.gameId, "username", WancmsSDKAppService.userInfo.username).toString());
    }

    /**
     * 查询各项余额：代金券、福利币、代充卡、专用币存入服务，返回平台币余额
     */
    public int getTtb(String json) {
        // Any failure returns the previously stored platformCoinBalance: no response, a code other
        // than 1, or data that is not an object. This method never writes platformCoinBalance
        // itself, only the other four balances.
        ResultCode code = request("/sdkapi/user/balance", json);
        if (code == null || code.code != 1) {
            return WancmsSDKAppService.platformCoinBalance;
        }
        try {
            // code.data holds the balances as a JSON object string. optDouble reads a missing key
            // as NaN and optInt reads one as 0. Example: data {"ptb":50,"djq":3,"zyb":6} returns
            // 50 and sets voucherBalance to 3.0 and specialCoinBalance to 6.
            JSONObject data = new JSONObject(code.data);
            WancmsSDKAppService.voucherBalance = data.optDouble("djq");
            WancmsSDKAppService.welfareCoinBalance = data.optDouble("flb");
            WancmsSDKAppService.rechargeCardBalance = data.optDouble("lhb");
            WancmsSDKAppService.specialCoinBalance = data.optInt("zyb");
            return data.optInt("ptb");
        } catch (JSONException e) {
            return WancmsSDKAppService.platformCoinBalance;
        }
    }

    // 心跳，上报在线时间
    public ResultCode setTime() {
        return request("/sdkapi/user/heartbeat",
                json("username", WancmsSDKAppService.userInfo.username, "gameid", WancmsSDKAppService.gameId).toString());
    }

    private ResultCode coin(String json, String type) {
        try {
            // The caller's string is parsed and type is added. A string that is not a JSON object
            // returns null without any request being sent.
            return request("/sdkapi/user/coin", new JSONObject(json).put("type", type).toString());
        } catch (JSONException e) {
            return null;
        }
    }

    // 代金券余额
    public ResultCode getDjq(String json) {
        return coin(json, "djq");
    }

    // 平台币余额
    public ResultCode getTtbBalance(String json) {
        return coin(json, "ptb");
    }

    // 可用抵扣券
    public ResultCode getCoupons(String json) {
        String result = post("/sdkapi/pay/coupons", json);
        ResultCode code = parse(result);
        if (code != null && code.code == 1) {
            // On code 1 the data string is read with Gson as a DeductionInfo array and wrapped in
            // a fixed-size list. Any other code leaves Dedumdatas untouched.
            code.Dedumdatas = Arrays.asList(new Gson().<DeductionInfo[]>fromJson(code.data, DeductionInfo[].class));
        }
        return code;
    }

    public List<ChannelMessage> getPayChannels(String appId) {
        ResultCode code = request("/sdkapi/pay/channels",
                json("appid", appId, "gameid", WancmsSDKAppService.gameId).toString());
        // Null means failure, while an empty data array gives an empty list.
        if (code == null || code.code != 1) {
            return null;
        }
        List<ChannelMessage> list = new ArrayList<>();
        try {
            // A malformed element stops the loop and the channels read so far are returned. For
            // example, a bad third entry yields a two-item list.
            JSONArray array = new JSONArray(code.data);
            for (int i = 0; i < array.length(); i++) {
                ChannelMessage channel = new ChannelMessage();
                channel.channelId = array.getJSONObject(i).getInt("id");
                channel.channelDes = array.getJSONObject(i).getString("des");
                list.add(channel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 查询网页支付订单 WancmsSDKAppService.payOrderId 是否已支付
    public void getPaySuccess(ResultCallback<Result> callback) {
        // The result goes to the callback instead of being returned. payOrderId must already hold
        // the order to check; payWxH5 sets it.
        RequestHelper.getInstance().request(url("/sdkapi/pay/query"),
                form(json("orderid", WancmsSDKAppService.payOrderId, "username", WancmsSDKAppService.userInfo.username).toString()), callback);
    }

    /**
     * 余额支付：平台币（payType为"9"时为专用币）
     */
    public ResultCode payTtbOrZyb(String payType, String type, double payMoney, double discount, double money,
                                  String imei, String appId, String agent, String username, String trumpetUsername,
                                  String roleId, String serverId, String gameId, String productName,
                                  String productDesc, String attach, String callbackUrl, String cid) {
        // All four balance payments post to the same endpoint and differ only in their fields.
        // This one alone sends paytype.
        return request("/sdkapi/pay/coin", json("paytype", payType, "type", type, "amount", payMoney,
                "discount", discount, "money", money, "imeil", imei, "appid", appId, "agent", agent,
                "username", username, "trumpetusername", trumpetUsername, "roleid", roleId, "serverid", serverId,
                "gameid", gameId, "productname", productName, "productdesc", productDesc, "attach", attach,
                "callbackurl", callbackUrl, "cid", cid).toString());
    }

    // 余额支付：代金券
    public ResultCode payTtbOrDjq(String discount, String cid, String type, double payMoney, String imei,
                                  String appId, String agent, String username, String trumpetUsername,
                                  String roleId, String serverId, String gameId, String productName,
                                  String productDesc, String attach, String callbackUrl, double money) {
        // discount arrives here as a String and goes into the JSON as a string, while payTtbOrZyb
        // and payFlb send it as a number.
        return request("/sdkapi/pay/coin", json("type", type, "amount", payMoney, "discount", discount,
                "money", money, "imeil", imei, "appid", appId, "agent", agent, "username", username,
                "trumpetusername", trumpetUsername, "roleid", roleId, "serverid", serverId, "gameid", gameId,
                "productname", productName, "productdesc", productDesc, "attach", attach,
                "callbackurl", callbackUrl, "cid", cid).toString());
    }

    // 余额支付：代充卡
    public ResultCode payLhb(String cid, String type, double payMoney, String imei, String appId, String agent,
                             String username, String trumpetUsername, String roleId, String serverId,
                             String gameId, String productName, String productDesc, String attach,
                             String callbackUrl, double money) {
        // The only balance payment that sends no discount field.
        return request("/sdkapi/pay/coin", json("type", type, "amount", payMoney, "money", money,
                "imeil", imei, "appid", appId, "agent", agent, "username", username,
                "trumpetusername", trumpetUsername, "roleid", roleId, "serverid", serverId, "gameid", gameId,
                "productname", productName, "productdesc", productDesc, "attach", attach,
                "callbackurl", callbackUrl, "cid", cid).toString());
    }

    // 余额支付：福利币
    public ResultCode payFlb(String type, double payMoney, double discount, double money, String imei, String appId,
                             String agent, String username, String trumpetUsername, String roleId, String serverId,
                             String gameId, String productName, String productDesc, String attach,
                             String callbackUrl, String cid) {
        // The same fields as payTtbOrDjq, except that discount is numeric.
        return request("/sdkapi/pay/coin", json("type", type, "amount", payMoney, "discount", discount,
                "money", money, "imeil", imei, "appid", appId, "agent", agent, "username", username,
                "trumpetusername", trumpetUsername, "roleid", roleId, "serverid", serverId, "gameid", gameId,
                "productname", productName, "productdesc", productDesc, "attach", attach,
                "callbackurl", callbackUrl, "cid", cid).toString());
    }

    /**
     * 第三方支付下单。已付清（金额为0）的订单返回 code 11；否则 code 1，data 为支付页地址
     * （way为"haibeifu"时为支付宝订单串）。
     */
    private ResultCode order(String way, String payType, double payMoney, String cid, String username,
                             String trumpetUsername, String roleId, String serverId, double discount, double money,
                             String gameId, String orderId, String imei, String appId, String agent,
                             String productName, String productDesc, String callbackUrl, String attach) {
        // The five public order methods below differ only in the way string they pass, and payWxH5
        // also records the order id. Their parameter orders are not the same; payH5, for example,
        // takes cid last, so match arguments by position with care.
        return request("/sdkapi/pay/order", json("way", way, "paytype", payType, "amount", payMoney, "cid", cid,
                "username", username, "trumpetusername", trumpetUsername, "roleid", roleId, "serverid", serverId,
                "discount", discount, "money", money, "gameid", gameId, "orderid", orderId, "imeil", imei,
                "appid", appId, "agent", agent, "productname", productName, "productdesc", productDesc,
                "callbackurl", callbackUrl, "attach", attach).toString());
    }

    public ResultCode payHaibeifu(String payType, double payMoney, String cid, String username,
                                  String trumpetUsername, String roleId, String serverId, double discount,
                                  double money, String gameId, String orderId, String imei, String appId,
                                  String agent, String productName, String productDesc, String callbackUrl,
                                  String attach) {
        return order("haibeifu", payType, payMoney, cid, username, trumpetUsername, roleId, serverId, discount,
                money, gameId, orderId, imei, appId, agent, productName, productDesc, callbackUrl, attach);
    }

    public ResultCode payWxH5(String payType, double payMoney, String cid, String username, String trumpetUsername,
                              String roleId, String serverId, double discount, double money, String gameId,
                              String orderId, String imei, String appId, String agent, String productName,
                              String productDesc, String callbackUrl, String attach) {
        // 支付页返回后按此订单查询支付结果
        WancmsSDKAppService.payOrderId = orderId;
        // The id is stored even if this order request then fails, and each call overwrites the
        // previous one.
        return order("wxh5", payType, payMoney, cid, username, trumpetUsername, roleId, serverId, discount,
                money, gameId, orderId, imei, appId, agent, productName, productDesc, callbackUrl, attach);
    }

    public ResultCode payH5(String payType, double payMoney, String username, String trumpetUsername, String roleId,
                            String serverId, double discount, double money, String gameId, String orderId,
                            String imei, String appId, String agent, String productName, String productDesc,
                            String callbackUrl, String attach, String cid) {
        return order("h5", payType, payMoney, cid, username, trumpetUsername, roleId, serverId, discount,
                money, gameId, orderId, imei, appId, agent, productName, productDesc, callbackUrl, attach);
    }

    public ResultCode createJZOrder(String payType, double price, String username, String trumpetUsername,
                                    String roleId, String serverId, double discount, double costPrice, String appId,
                                    String orderId, String imei, String gameId, String agent, String accountName,
                                    String productDesc, String callbackUrl, String attach, String cid) {
        // accountName is sent in the productname field of the order.
        return order("jz", payType, price, cid, username, trumpetUsername, roleId, serverId, discount, costPrice,
                gameId, orderId, imei, appId, agent, accountName, productDesc, callbackUrl, attach);
    }

    public ResultCode createHaiBeiOrder(String payType, double price, String username, String trumpetUsername,
                                        String roleId, String serverId, double discount, double costPrice,
                                        String appId, String orderId, String imei, String gameId, String agent,
                                        String accountName, String productDesc, String callbackUrl, String attach,
                                        String cid) {
        return order("haibei", payType, price, cid, username, trumpetUsername, roleId, serverId, discount,
                costPrice, gameId, orderId, imei, appId, agent, accountName, productDesc, callbackUrl, attach);
    }

    private ResultCode trumpets(String path, String json) {
        String result = post(path, json);
        ResultCode code = parse(result);
        if (code != null) {
            // The same body is parsed twice: once into a ResultCode, then with Gson into a
            // TrumpetResult whose data list becomes mdatas. This runs whenever the body parsed,
            // whatever its code value.
            code.datas = new Gson().fromJson(result, TrumpetResult.class);
            code.mdatas = code.datas.getData();
        }
        return code;
    }

    // 添加小号，返回全部小号
    public ResultCode addTrumpet(String json) {
        return trumpets("/sdkapi/trumpet/add", json);
    }

    // 小号列表
    public ResultCode getTrumpetList(String json) {
        return trumpets("/sdkapi/trumpet/list", json);
    }

    // 以所选小号登录，返回 {"a":..,"b":..}
    public String trumpetLogin() {
        // Returns the raw body. The trumpet account used is whichever trumpetusername is stored on
        // userInfo at the time of the call.
        return post("/sdkapi/trumpet/login", json("username", WancmsSDKAppService.userInfo.username,
                "trumpetusername", WancmsSDKAppService.userInfo.trumpetusername,
                "gameid", WancmsSDKAppService.gameId, "appid", WancmsSDKAppService.appId).toString());
    }
}
