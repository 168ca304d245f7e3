/*
 * Writes info logs under one fixed tag, and only while UConstants.isdebug is true.
 */
package com.selrelor.sdk.util;

import android.util.Log;

public class Logger {
    public static void msg(String msg) {
        if (UConstants.isdebug) {
            Log.i("wancms", String.valueOf(msg));
        }
    }
}
