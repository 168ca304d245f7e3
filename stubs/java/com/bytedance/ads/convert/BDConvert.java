// Stand-in for the ad conversion SDK entry point (com.bytedance.ads.convert.BDConvert).
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();

    public boolean initialized;

    private BDConvert() {
    }

    public void init(Context context, Activity activity) {
        initialized = true;
        Log.d("BDConvert", "init context=" + context + " activity=" + activity);
    }
}
