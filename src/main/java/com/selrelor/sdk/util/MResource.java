/*
 * Looks up a resource id by type and name in the running app's package. getIdentifier returns 0
 * when no such resource exists.
 */
package com.selrelor.sdk.util;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class MResource {
    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
