/*
 * A lazily created singleton that holds the base address SdkApiClient puts in front of every API
 * path. It starts at DEFAULT_HOST until init replaces it.
 */
package com.selrelor.sdk.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 平台接口地址
 */
public class ConfigManager {
    public static final String DEFAULT_HOST = "https://api.sdk.example";
    private static ConfigManager instance;
    private String host = DEFAULT_HOST;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * An empty host keeps the default platform address.
     */
    public void init(Context context, String host) {
        // Null is treated the same as empty, and the context argument is unused. The paths
        // appended later begin with "/", so a host ending in "/" produces a double slash.
        this.host = TextUtils.isEmpty(host) ? DEFAULT_HOST : host;
    }

    public String getHost() {
        return host;
    }
}
