/*
 * Keeps process-wide channel state in four static objects. init copies the game id and channel
 * name from manifest metadata. Callers fill LoginParams before ApiClient.submitLogin, and
 * submitLogin writes the logged-in user into the shared UserInfo. Every getter returns the same
 * live object, so changes made through one reference are seen by all later readers.
 */
package com.almevio.lihuo.data;

import android.content.Context;

import com.almevio.lihuo.domain.UserInfo;
import com.wancms.tools.channel.ChannelManager;

import java.util.List;

/**
 * 渠道数据：清单中的渠道游戏id和渠道名、登录提交参数、登录后的用户
 */
public class SdkData {
    private static final LoginParams loginParams = new LoginParams();
    private static final GameInfo gameInfo = new GameInfo();
    private static final ChannelInfo channelInfo = new ChannelInfo();
    private static final UserInfo userInfo = new UserInfo();

    /**
     * Must run before any request that reads the game id; the code takes index 0 as the game id
     * and index 1 as the channel name, in the order the keys are requested.
     */
    public static void init(Context context) {
        List<String> list = ChannelManager.getMetaData(context, "LIHUO_GAMEID", "LIHUO_CHANNEL_NAME");
        gameInfo.gameid = list.get(0);
        channelInfo.channelName = list.get(1);
    }

    public static LoginParams getLoginParams() {
        return loginParams;
    }

    public static GameInfo getGameInfo() {
        return gameInfo;
    }

    public static ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Only code inside SdkData can set gameid, and it stays null until init runs.
     */
    public static class GameInfo {
        private String gameid;

        public String getGameid() {
            return gameid;
        }
    }

    /**
     * channelName likewise stays null until init fills it from the metadata.
     */
    public static class ChannelInfo {
        private String channelName;

        public String getChannelName() {
            return channelName;
        }
    }

    /**
     * 用户数据提交接口的参数
     */
    public static class LoginParams {
        /**
         * These public fields are read directly by ApiClient.submitLogin; the setters below assign
         * the same fields.
         */
        public String age;
        public String loginUser;
        public String gameid;
        public String phoneType;
        public String channelName;
        public String extrasparams;

        public void setAge(String age) {
            this.age = age;
        }

        public void setLoginUser(String loginUser) {
            this.loginUser = loginUser;
        }

        public void setGameid(String gameid) {
            this.gameid = gameid;
        }

        public void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setExtrasparams(String extrasparams) {
            this.extrasparams = extrasparams;
        }
    }
}
