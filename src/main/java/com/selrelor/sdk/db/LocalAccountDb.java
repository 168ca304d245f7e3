/*
 * Stores saved login accounts in a one-table SQLite database, reached through one process-wide
 * helper built on the application context. saveUser inserts a row, getAllUsers reads every row
 * newest first by autoincrement id, and getLatestAccount takes the head of that list. Because
 * username is unique, a name must be deleted before it can be saved again.
 */
package com.selrelor.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrelor.sdk.domain.WancmsUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录账号，最近保存的在前
 */
public class LocalAccountDb extends SQLiteOpenHelper {
    private static LocalAccountDb instance;

    private LocalAccountDb(Context context) {
        super(context, "wancms_account.db", null, 1);
    }

    /**
     * synchronized so concurrent first calls create only one helper; it is built on the
     * application context rather than the caller's.
     */
    public static synchronized LocalAccountDb getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAccountDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id grows with each insert and drives the newest-first order; logintime is plain text
        // and plays no part in ordering.
        db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE, password TEXT, logintime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasUser(String username) {
        // True when at least one row matches; the cursor is closed in finally even if reading
        // throws.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM account WHERE username = ?", new String[]{username});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void saveUser(String username, String password, String logintime) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("logintime", logintime);
        // On a duplicate username, insert returns -1 without throwing and the existing row,
        // password included, stays unchanged.
        getWritableDatabase().insert("account", null, values);
    }

    public void deleteUser(String username) {
        getWritableDatabase().delete("account", "username = ?", new String[]{username});
    }

    public List<WancmsUserInfo> getAllUsers() {
        List<WancmsUserInfo> users = new ArrayList<>();
        // Descending _id puts the most recently inserted account first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT username, password, logintime FROM account ORDER BY _id DESC", null);
        try {
            while (cursor.moveToNext()) {
                WancmsUserInfo user = new WancmsUserInfo();
                user.username = cursor.getString(0);
                user.password = cursor.getString(1);
                user.logintime = cursor.getString(2);
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    /**
     * 最近保存的账号，没有时为null
     */
    public WancmsUserInfo getLatestAccount() {
        // Reads every row just to take the first; returns null when the table is empty.
        List<WancmsUserInfo> users = getAllUsers();
        return users.isEmpty() ? null : users.get(0);
    }
}
