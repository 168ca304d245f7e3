/*
 * Keeps one process-wide SharedPreferences file named data, whose keys and values pass through
 * Encrypt.encode before storage and Encrypt.decode on read. getInstance saves the context and
 * rebuilds the static prefs and editor on every call, so it must run before getValue, putValue or
 * removeValue, which rely on those fields. The file is opened while the context's preferences
 * directory is swapped by reflection to a folder under the files directory, then swapped back. If
 * the fields can't be reached, the context's normal preferences directory is used.
 */
package com.selrelor.sdk.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.wancms.tools.network.Encrypt;

import java.io.File;
import java.lang.reflect.Field;

public  class PreferenceStore{
    public static SharedPreferences prefs = null;
    public static PreferenceStore instance;
    public static SharedPreferences.Editor editor;
    public static Context appContext;
    public static PreferenceStore getInstance(Context cxt) {
        appContext = cxt;
        if (instance== null) {
            instance= new PreferenceStore();
        }
        // Runs on every call, not only the first, so prefs and editor follow the most recently
        // passed context.
        redirectPrefsToFilesDir(cxt);
        return instance;
    }
    public static String getAppPackageName(Context context) {
        if (context== null)
            throw new IllegalArgumentException("Should not be null");
        return context.getPackageName();
    }
    public static void redirectPrefsToFilesDir(Context context) {
        Logger.msg("初始化"+"sd"+"卡目录");
        try {
            Field mBase= ContextWrapper.class.getDeclaredField("mBase");
            mBase.setAccessible(true);
            // mBase is the wrapped context object, and the preferences directory field is read
            // from its concrete class.
            Object ctxImpl= mBase.get(context);

            Field mPreferencesDir= ctxImpl.getClass()
                    .getDeclaredField("mPreferencesDir");
            mPreferencesDir.setAccessible(true);
            Object defaultDir = mPreferencesDir.get(ctxImpl);
            final StringBuilder sb = new StringBuilder();
            sb.append(context.getFilesDir().getPath())
                    .append(File.separator).append(getAppPackageName(context))
                    .append(File.separator).append("data");
            // For example, files directory /data/data/p/files and package p give
            // /data/data/p/files/p/data.
            File file_location = new File(sb.toString());

            if (!file_location.exists()) {
                file_location.mkdirs();
            }
            // redirect the preferences directory to the app's own files directory
            mPreferencesDir.set(ctxImpl, file_location);
            prefs = context
                    .getSharedPreferences("data",Context.MODE_MULTI_PROCESS);
            editor = prefs.edit();
            // restore the default preferences directory
            mPreferencesDir.set(ctxImpl, defaultDir);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Without the field the preferences stay in the context's own preferences directory.
        if (prefs == null) {
            // Because prefs is static, this fallback only runs when no earlier call opened a file;
            // a later failure keeps the previous prefs and editor.
            prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }
    public String getValue(String plainKey) {

        String key = Encrypt.encode(plainKey);
        String ret = prefs.getString(key, "");
        // An absent key yields the empty default, which is returned as is rather than decoded.
        if (!ret.equals("")) {
            ret = Encrypt.decode(ret);
        }
        return ret;
    }

    public void putValue(String plainKey,String plainValue) {

        String key = Encrypt.encode(plainKey);
        String value = Encrypt.encode(plainValue);
        // Removal and put are each committed synchronously before the method returns.
        editor.remove(key).commit();
        editor.putString(key, value).commit();

    }

    public void removeValue(String plainKey) {
        String key = Encrypt.encode(plainKey);
        editor.remove(key).commit();
    }
}
