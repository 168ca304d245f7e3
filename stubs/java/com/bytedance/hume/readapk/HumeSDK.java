// Stand-in for the ad network's channel reader (com.bytedance.hume.readapk.HumeSDK).
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        // No ad channel is packed into this build.
        return "";
    }
}
