// Stand-in for the game acceleration toolbox (com.ssy185.app.sdk.GMTBOX).
package com.ssy185.app.sdk;

import android.util.Log;

import com.ssy185.sdk.common.base.inerface.GmtFeature;

import java.util.Arrays;

public class GMTBOX {

    public static GmtFeature[] openedFeatures;
    public static int maxSpeed;

    public static boolean openBox(GmtFeature[] features) {
        openedFeatures = features;
        Log.d("GMTBOX", "openBox " + Arrays.toString(features));
        return true;
    }

    public static void setMaxAccelerationSpeed(int speed) {
        maxSpeed = speed;
    }
}
