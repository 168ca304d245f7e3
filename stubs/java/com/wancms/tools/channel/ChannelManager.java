// Stand-in for the vendor's channel/meta-data reader (com.wancms.tools.channel.ChannelManager).
package com.wancms.tools.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelManager {

    private static final String CHANNEL_PREFIX = "META-INF/channel_";

    public static List<String> getMetaData(Context context, String... keys) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
        } catch (Exception e) {
            metaData = null;
        }
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            Object value = metaData == null ? null : metaData.get(key);
            values.add(value == null ? "" : String.valueOf(value));
        }
        return values;
    }

    public static String getInfo(Context context, String defaultChannel) {
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_PREFIX)) {
                    return name.substring(CHANNEL_PREFIX.length());
                }
            }
        } catch (Exception e) {
            return defaultChannel;
        }
        return defaultChannel;
    }
}
